/*
 * Holds the account server's answer to a confirmed order, read only through getters. Amounts and
 * currencies are kept as the strings the server sends. Each add…Log flag says whether that tracker
 * should log the purchase.
 */
package com.wellevia.global.core.bean;

/**
 * The account server's answer to a confirmed order: whether it is the user's first purchase, and
 * which purchase trackers log it with which amount and currency (flags are 1 to log).
 */
public class ConfirmOrderBean {
    private String productId;
    /**
     * 1 when the order is the user's first confirmed purchase.
     */
    private int firstConfirm;
    private int addAfLog;
    /**
     * Kept as the server's text and paired with afLogCurrency; the Facebook and Adjust pairs below
     * work the same way.
     */
    private String afLogAmount;
    private String afLogCurrency;
    private int addFacebookLog;
    private String facebookLogAmount;
    private String facebookLogCurrency;
    private int addAdjustLog;
    private String adjustLogAmount;
    private String adjustLogCurrency;
    private int addTiktokLog;

    public String getProductId() {
        return productId;
    }

    public int getFirstConfirm() {
        return firstConfirm;
    }

    public int getAddAfLog() {
        return addAfLog;
    }

    public String getAfLogAmount() {
        return afLogAmount;
    }

    public String getAfLogCurrency() {
        return afLogCurrency;
    }

    public int getAddFacebookLog() {
        return addFacebookLog;
    }

    public String getFacebookLogAmount() {
        return facebookLogAmount;
    }

    public String getFacebookLogCurrency() {
        return facebookLogCurrency;
    }

    public int getAddAdjustLog() {
        return addAdjustLog;
    }

    public String getAdjustLogAmount() {
        return adjustLogAmount;
    }

    public String getAdjustLogCurrency() {
        return adjustLogCurrency;
    }

    /**
     * TikTok logs the Adjust amount and currency.
     */
    public int getAddTiktokLog() {
        return addTiktokLog;
    }
}
