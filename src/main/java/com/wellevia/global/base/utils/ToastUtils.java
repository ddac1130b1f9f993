package com.wellevia.global.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.wellevia.global.base.ApplicationHolder;

public class ToastUtils {

    /**
     * A short toast; empty text shows nothing.
     */
    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ApplicationHolder.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
