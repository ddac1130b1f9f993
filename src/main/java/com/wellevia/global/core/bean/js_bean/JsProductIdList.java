/*
 * Holds the requested ids; the list is null when the page sends no products key.
 */
package com.wellevia.global.core.bean.js_bean;

import java.util.ArrayList;

/**
 * The data of getProductList: the product ids.
 */
public class JsProductIdList {
    private ArrayList<String> products;

    public ArrayList<String> getProducts() {
        return products;
    }
}
