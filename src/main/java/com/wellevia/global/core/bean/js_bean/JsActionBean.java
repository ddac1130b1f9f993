/*
 * Only data has a field, so parsing into this class drops funcname and type; T names the bean the
 * data becomes.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * An action a web page sends: {"funcname": ..., "type": ..., "data": {...}}; the processor reads
 * its data.
 */
public class JsActionBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
