/*
 * Called with the reply that goes back to the page for one action.
 */
package com.wellevia.global.core.web.callback;

/**
 * Takes the native side's reply (a JSON string) to an action the page sent.
 */
public interface ResultCallBack {
    void onResult(String result);
}
