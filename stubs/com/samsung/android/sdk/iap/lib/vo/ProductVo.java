// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * An item the store sells, with its price in the currency unit.
 */
public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final Double itemPrice;
    private final String currencyCode;
    private final String itemPriceString;

    public ProductVo(String itemId, String itemName, String itemDesc, Double itemPrice, String currencyCode, String itemPriceString) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
        this.itemPriceString = itemPriceString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }
}
