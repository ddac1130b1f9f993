/*
 * A missing flag reads as 0, so the page opens without the bar unless the data says 1.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The data of openWebURL: the page, and 1 to show the browser's navigation bar.
 */
public class JsOpenWebParam {
    private String url;
    private int isNeedNavigationBar;

    public String getUrl() {
        return url;
    }

    public int getIsNeedNavigationBar() {
        return isNeedNavigationBar;
    }
}
