/*
 * Filled only through setters and read by nothing in this class. Its private fields reach the page
 * when the object is written out as JSON, so the field names are the keys the page reads.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * A product in the reply to getProductList.
 */
public class JsProduct {
    private String productId;
    private String price;
    private String currency;
    private String symbolPrice;
    private String title;
    private String desc;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
