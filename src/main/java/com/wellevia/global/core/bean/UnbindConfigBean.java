/*
 * Unbinding configuration filled by Gson. Keys absent from the JSON leave forbidUnbindTypes null
 * and kgUnbind at 0, so callers must handle both defaults.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnbindConfigBean {

    /**
     * 解绑禁用的帐号类型
     */
    @SerializedName("forbidUnbindTypes")
    @Expose
    private List<Integer> forbidUnbindTypes;

    @SerializedName("kgUnbind")
    @Expose
    private int kgUnbind;

    public List<Integer> getForbidUnbindTypes() {
        return forbidUnbindTypes;
    }

    public int getKgUnbind() {
        return kgUnbind;
    }
}
