/*
 * Inflates its error layout into itself and keeps the retry view, so a caller can set one listener
 * for it with setRetryListener.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * Shown in place of a page that failed to load, with a retry button.
 */
public class LoadErrorView extends FrameLayout {
    private final View mRetry;

    public LoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated layout to this FrameLayout, so the view needs no
        // extra addView.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "global_view_load_error"), this, true);
        mRetry = findViewById(ResourceUtils.getViewId(context, "global_load_error_retry"));
    }

    public void setRetryListener(View.OnClickListener listener) {
        // A later call replaces the previous listener.
        mRetry.setOnClickListener(listener);
    }
}
