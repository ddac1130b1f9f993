/*
 * Read-only holder for the values a WeChat pay call needs, all kept as the strings the page sends,
 * timestamp included.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The data of wechatPay: the order WeChat pays.
 */
public class JsWXPayParam {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageName;
    private String nonceStr;
    private String timestamp;
    /**
     * sign is taken exactly as sent; this class neither computes nor checks it.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
