/*
 * The fields are final and have no getters: they exist to be written out as the reply, and data
 * may be null when an action returns nothing.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The reply to a page's action: {"code": 0 success, -1 failure, -2 cancel, "message", "data"}.
 */
public class JsResultBean<T> {
    private final int code;
    private final String message;
    private final T data;

    public JsResultBean(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
