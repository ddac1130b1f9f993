/*
 * Holds the Gson-mapped result of an age authenticity check: a PASS or FAIL status string, texts
 * for the failure and age-confirmation screens, country and age-scope lists built from
 * AgeAgreement's nested types, a login result and a remaining retry count. isPass converts the
 * status through the Status enum, and canRetryAgeAuthenticity reads the retry count. The static
 * isPass also accepts a null result and returns false for it.
 */
package com.wellevia.global.core.bean.user_privacy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.core.bean.LoginBean;

import java.util.List;

public class AgeAuthenticityResult {

    // PASS-通过，FAIL-失败
    @SerializedName("status")
    @Expose
    private String status;

    // 认证失败标题
    @SerializedName("ageAuthenticityFailTitle")
    @Expose
    private String ageAuthenticityFailTitle;
    // 认证失败内容
    @SerializedName("ageAuthenticityFailContent")
    @Expose
    private String ageAuthenticityFailContent;
    // 确认真实年龄界面标题
    @SerializedName("confirmAgeTitle")
    @Expose
    private String confirmAgeTitle;
    // 确认真实年龄界面内容
    @SerializedName("confirmAgeContent")
    @Expose
    private String confirmAgeContent;
    // 国家列表
    @SerializedName("countryList")
    @Expose
    private List<AgeAgreement.Country> countryList = null;
    // 年龄列表
    @SerializedName("ageScopeList")
    @Expose
    private List<AgeAgreement.AgeScope> ageScopeList = null;
    // 当前国家
    @SerializedName("currentCountry")
    @Expose
    private AgeAgreement.CurrentCountry currentCountry;
    // 登录结果
    @SerializedName("loginResult")
    @Expose
    private LoginBean loginResult;
    // 支付风险提示分类
    @SerializedName("payPolicyContent")
    @Expose
    private String payPolicyContent;
    // 剩余重试次数
    @SerializedName("remainingRetryCount")
    @Expose
    private Integer remainingRetryCount;

    /**
     * A null count means the server sent none and is treated as retry allowed: null gives true, 1
     * gives true, 0 or -1 gives false.
     */
    public boolean canRetryAgeAuthenticity() {
        // 剩余重试次数小于1视为不可再重试
        return remainingRetryCount == null || remainingRetryCount > 0;
    }

    /**
     * 获取认证失败标题
     */
    public String getAgeAuthenticityFailTitle() {
        return ageAuthenticityFailTitle;
    }

    /**
     * 获取认证失败内容
     */
    public String getAgeAuthenticityFailContent() {
        return ageAuthenticityFailContent;
    }

    /**
     * 获取确认真实年龄界面标题
     */
    public String getConfirmAgeTitle() {
        return confirmAgeTitle;
    }

    /**
     * 获取确认真实年龄界面内容
     */
    public String getConfirmAgeContent() {
        return confirmAgeContent;
    }

    /**
     * 获取国家列表数据
     */
    public List<AgeAgreement.Country> getCountryList() {
        return countryList;
    }

    /**
     * 获取年龄列表数据
     */
    public List<AgeAgreement.AgeScope> getAgeScopeList() {
        return ageScopeList;
    }

    /**
     * 获取当前国家数据
     */
    public AgeAgreement.CurrentCountry getCurrentCountry() {
        return currentCountry;
    }

    public LoginBean getLoginResult() {
        return loginResult;
    }

    /**
     * 获取支付风险提示分类
     */
    public String getPayPolicyContent() {
        return payPolicyContent;
    }

    /**
     * 获取剩余重试次数
     */
    public Integer getRemainingRetryCount() {
        return remainingRetryCount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Goes through Status.fromString, so null, unknown or differently cased text such as "pass"
     * maps to null and yields false.
     */
    public boolean isPass() {
        return Status.fromString(status) == Status.PASS;
    }

    @Override
    public String toString() {
        return "AgeAuthenticityResult{" +
                "status='" + status + '\'' +
                ", ageAuthenticityFailTitle='" + ageAuthenticityFailTitle + '\'' +
                ", ageAuthenticityFailContent='" + ageAuthenticityFailContent + '\'' +
                ", confirmAgeTitle='" + confirmAgeTitle + '\'' +
                ", confirmAgeContent='" + confirmAgeContent + '\'' +
                ", countryList=" + countryList +
                ", ageScopeList=" + ageScopeList +
                ", currentCountry=" + currentCountry +
                ", loginResult=" + loginResult +
                ", payPolicyContent=" + payPolicyContent +
                ", remainingRetryCount=" + remainingRetryCount +
                '}';
    }

    /**
     * 结果不为空且状态为PASS时返回true
     */
    public static boolean isPass(AgeAuthenticityResult ageAuthenticityResult) {
        return ageAuthenticityResult != null && ageAuthenticityResult.isPass();
    }

    /**
     * Parses the status string with exact, case-sensitive matching; anything other than PASS or
     * FAIL gives null instead of the exception Enum.valueOf would throw.
     */
    public enum Status {

        PASS,                           // 通过
        FAIL;                           // 失败


        public static Status fromString(String status) {
            if (status == null) {
                return null;
            }
            switch (status) {
                case "PASS":
                    return PASS;
                case "FAIL":
                    return FAIL;
                default:
                    return null;
            }
        }
    }
}
