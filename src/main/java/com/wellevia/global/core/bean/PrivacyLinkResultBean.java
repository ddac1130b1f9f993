/*
 * Holds one privacy link string that Gson reads from the JSON key privacyLink; there is no setter,
 * so only deserialization fills the field.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivacyLinkResultBean {

    @SerializedName("privacyLink")
    @Expose
    private String privacyLink;

    public String getPrivacyLink() {
        return this.privacyLink;
    }

    public String toString() {
        return "PrivacyLinkResultBean{privacyLink='" + this.privacyLink + "'}";
    }
}
