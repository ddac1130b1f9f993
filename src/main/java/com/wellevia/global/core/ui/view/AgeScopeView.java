/*
 * Shows a titled age-range field whose value is picked from a dropdown popup opened by the arrow
 * icon. The list given to setItems is copied into mAgeItems, which is the list the popup is built
 * over and refreshed from. A pick stores the item's id, shows its text and forwards the item to
 * the listener. getSelectedAgeScope later finds the item again by that id in the current list.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.ui.FragmentAgreementRegisterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述： 选择年龄段 控件
 */
public class AgeScopeView extends ConstraintLayout {

    private ConstraintLayout clAgeScope;
    private TextView tvAgeScopeTitle;
    private TextView tvAgeScopeHint;
    private TextView tvAgeSelect;
    private ImageView imgAgeShowMore;

    private final List<AgeAgreement.AgeScope> mAgeItems = new ArrayList<>();
    private FragmentAgreementRegisterBase.AgeScopePopup mPopup;
    /**
     * Id of the picked range, or -1 for none; a picked item whose id is null is also stored as -1.
     */
    private int currentAgeScopeId = -1;
    private OnAgeScopeSelectedListener onAgeScopeSelectedListener;

    public AgeScopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "global_agreement_age_scope"), this);
        tvAgeSelect = findViewById(ResourceUtils.getViewId(getContext(), "tv_age_select"));
        tvAgeScopeHint = findViewById(ResourceUtils.getViewId(getContext(), "tv_age_scope_hint"));
        imgAgeShowMore = findViewById(ResourceUtils.getViewId(getContext(), "img_age_show_more"));
        tvAgeScopeTitle = findViewById(ResourceUtils.getViewId(getContext(), "tv_age_scope_title"));
        clAgeScope = findViewById(ResourceUtils.getViewId(getContext(), "cl_age_scope"));

        // 初始化下拉选择弹窗
        mPopup = new FragmentAgreementRegisterBase.AgeScopePopup(getContext(), mAgeItems, item -> {
            currentAgeScopeId = item.getId() == null ? -1 : item.getId();
            tvAgeSelect.setText(item.getContent());
            if (onAgeScopeSelectedListener != null) {
                onAgeScopeSelectedListener.onSelected(item);
            }
        });

        // 点击后弹出下拉选择框
        imgAgeShowMore.setOnClickListener(v -> {
            // The popup is anchored to the whole range row, not to the icon that was tapped.
            mPopup.show(clAgeScope);
        });
    }

    public TextView getHintTextView() {
        return tvAgeScopeHint;
    }

    /**
     * Linear search by id, so after setItems swaps the list, a selection is still returned only if
     * the new list holds an item with the same id; otherwise the result is null.
     */
    public AgeAgreement.AgeScope getSelectedAgeScope() {
        for (AgeAgreement.AgeScope item : mAgeItems) {
            if (item.getId() != null && item.getId() == currentAgeScopeId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clears the stored id and the label without notifying the listener.
     */
    public void resetSelectedAgeScope() {
        currentAgeScopeId = -1;
        tvAgeSelect.setText("");
    }

    public void setHint(String hint) {
        tvAgeScopeHint.setText(hint);
    }

    /**
     * 设置年龄段数据
     */
    public void setItems(List<AgeAgreement.AgeScope> items) {
        // Refills the same list instance that was handed to the popup in init instead of replacing
        // it; null leaves it empty. The popup is then given the new data and its size.
        mAgeItems.clear();
        if (items != null) {
            mAgeItems.addAll(items);
        }
        if (mPopup != null) {
            mPopup.updateData(mAgeItems);
        }
        mPopup.setDataSize(mAgeItems.size());
    }

    public void setOnAgeScopeSelectedListener(OnAgeScopeSelectedListener listener) {
        this.onAgeScopeSelectedListener = listener;
    }

    public void setTitle(String title) {
        tvAgeScopeTitle.setText(title);
        tvAgeScopeTitle.setVisibility(VISIBLE);
    }

    public interface OnAgeScopeSelectedListener {
        void onSelected(AgeAgreement.AgeScope item);
    }
}
