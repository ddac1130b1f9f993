// Stand-in for the store gateway's product (the gateway's billing library can't be had).
package com.wellevia.gateway.core.bean;

/**
 * A product the store sells; the price is in millionths of the currency unit.
 */
public class Product {
    private String productId;
    private String title;
    private String desc;
    private String price;
    private String currency;
    private String symbolPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    @Override
    public String toString() {
        return productId + " " + title + " " + symbolPrice;
    }
}
