/*
 * Wraps an inflated layout holding a hint label and an age text field, both looked up by resource
 * name through ResourceUtils. Callers read or style the two child views through the getters, clear
 * the typed age with reset, and change the hint text with setHintText.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * 类功能描述： 选人年龄 填写控件
 */
public class AgeEditorView extends ConstraintLayout {

    private TextView mHintView;
    private EditText mAgeEditView;

    public AgeEditorView(Context context) {
        this(context, null);
    }

    public AgeEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The null checks in reset and setHintText cover the case where findViewById finds no matching
     * child here.
     */
    private void init() {
        View view = inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "global_agreement_age_editor"), this);
        mHintView = view.findViewById(ResourceUtils.getViewId(getContext(), "tv_age_editor_hint"));
        mAgeEditView = view.findViewById(ResourceUtils.getViewId(getContext(), "edit_age_editor_input"));
    }

    public EditText getAgeEditText() {
        return mAgeEditView;
    }

    public TextView getHintTextView() {
        return mHintView;
    }

    public void reset() {
        if (mAgeEditView == null) {
            return;
        }
        mAgeEditView.setText("");
    }

    public void setHintText(String hint) {
        if (mHintView == null) {
            return;
        }
        // A null or empty hint clears the label rather than passing null to setText.
        mHintView.setText(TextUtils.isEmpty(hint) ? "" : hint);
    }
}
