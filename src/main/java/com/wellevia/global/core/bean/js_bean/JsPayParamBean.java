/*
 * Read-only copy of the page's pay request; every value arrives as a string and is returned
 * untouched.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The data of gameAddCash.
 */
public class JsPayParamBean {
    private String productId;
    private String orderId;
    private String roleId;
    private String serviceId;
    /**
     * PayRequestBean has no fields for paySuccessUrl and extraInfo, so these two do not travel
     * inside it.
     */
    private String paySuccessUrl;
    private String extraInfo;

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
