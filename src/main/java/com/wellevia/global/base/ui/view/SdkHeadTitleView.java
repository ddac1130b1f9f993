package com.wellevia.global.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * The SDK screens' title bar: back on the left, the title, close on the right.
 */
public class SdkHeadTitleView extends FrameLayout {
    private final View mBack;
    private final TextView mTitle;
    private final View mClose;
    private final View mBottomLine;
    private ClickHeadListener mListener;

    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "global_view_head_title"), this, true);
        mBack = findViewById(ResourceUtils.getViewId(context, "global_head_nav_back"));
        mTitle = findViewById(ResourceUtils.getViewId(context, "global_head_title"));
        mClose = findViewById(ResourceUtils.getViewId(context, "global_head_nav_close"));
        mBottomLine = findViewById(ResourceUtils.getViewId(context, "global_head_bottom_line"));
        mBack.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickNavBack();
            }
        });
        mClose.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickNavClose();
            }
        });
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setLeftVisibility(int visibility) {
        mBack.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mClose.setVisibility(visibility);
    }

    public void setBottomLineVisibility(int visibility) {
        mBottomLine.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        mListener = listener;
    }
}
