/*
 * Country field that opens a dropdown of countries when its selector row is tapped, or when the
 * whole view is tapped if that row is missing. The popup is created lazily from mCountryItems and
 * thrown away whenever the items or the selection callback change, so the next show rebuilds it. A
 * tap is first logged and may then be vetoed by the before-show check. Picking a country only
 * reports it through the callback; the shown label and getCurrentCountry change only when
 * setCurrentCountry is called.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.ui.FragmentAgreementRegisterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述： 注册 选国家 控件
 */
public class CountrySelectView extends ConstraintLayout {

    private ConstraintLayout viewCountrySelector;
    private TextView tvCountryCurrentSelect;
    private TextView tvCountrySelectHint;

    private final List<AgeAgreement.Country> mCountryItems = new ArrayList<>();
    private FragmentAgreementRegisterBase.CountrySelectPopup mPopup;
    private FragmentAgreementRegisterBase.CountrySelectPopup.Callback mCallback;
    /**
     * Last value passed to setCurrentCountry; null means no country is shown as chosen.
     */
    private AgeAgreement.Country mCurrentCountry;
    private OnBeforeShowPopupCallback mBeforeShowCallback;

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called before every show. It does nothing while a popup instance exists, so a rebuild
     * happens only after setItems or setOnCountrySelectedCallback has cleared mPopup.
     */
    private void ensurePopup() {
        if (mPopup != null) return;
        mPopup = new FragmentAgreementRegisterBase.CountrySelectPopup(getContext(),
                mCountryItems,
                country -> {
                    // With no callback registered, a pick is ignored. The pick becomes the
                    // current country only through setCurrentCountry, which also updates the
                    // label, once the callback's owner has applied it.
                    if (mCallback != null) {
                        mCallback.onCountrySelected(country);
                    }
                });
    }

    private void init() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "global_agreement_country"), this);
        viewCountrySelector = findViewById(ResourceUtils.getViewId(getContext(), "global_country_selector"));
        tvCountryCurrentSelect = findViewById(ResourceUtils.getViewId(getContext(), "global_country_current_select"));
        tvCountrySelectHint = findViewById(ResourceUtils.getViewId(getContext(), "global_country_select_hint"));

        View.OnClickListener clickListener = v -> {
            // Logged before the veto check, so blocked taps are counted too.
            RecordManager.getInstance().recordCountrySelectorClick();
            if (mBeforeShowCallback != null && !mBeforeShowCallback.onBeforeShow()) {
                return;
            }
            ensurePopup();
            if (mPopup != null) {
                // Anchors to the selector row when it exists, which is also where the listener is
                // attached below.
                mPopup.show(viewCountrySelector == null ? this : viewCountrySelector);
            }
        };

        if (viewCountrySelector != null) {
            viewCountrySelector.setOnClickListener(clickListener);
        } else {
            setOnClickListener(clickListener);
        }
    }

    /**
     * 获取当前选择国家，没选返回 null
     */
    public AgeAgreement.Country getCurrentCountry() {
        // Set only by setCurrentCountry.
        return mCurrentCountry;
    }

    public TextView getHintTextView() {
        return tvCountrySelectHint;
    }

    /**
     * 设置当前国家为指定
     */
    public void setCurrentCountry(AgeAgreement.Country country) {
        if (country != null) {
            tvCountryCurrentSelect.setText(country.getCountryName());
        } else {
            // Null shows the placeholder text from the string resource instead of a country name.
            tvCountryCurrentSelect.setText(ResourceUtils.getString(getContext(), "global_lib_agreement_select_country"));
        }
        mCurrentCountry = country;
    }

    public void setItems(List<AgeAgreement.Country> items) {
        // Copies the caller's list into the field list that new popups are built from; null leaves
        // it empty.
        mCountryItems.clear();
        if (items != null) {
            mCountryItems.addAll(items);
        }
        // 当 items 再变更时，重置弹窗实例，下次 show 时重新创建
        mPopup = null;
    }

    /**
     * 设置显示下拉弹窗之前的检查回调
     */
    public void setOnBeforeShowPopupCallback(OnBeforeShowPopupCallback callback) {
        this.mBeforeShowCallback = callback;
    }

    public void setOnCountrySelectedCallback(FragmentAgreementRegisterBase.CountrySelectPopup.Callback callback) {
        mCallback = callback;
        // 当回调再变更时，重置弹窗实例，下次 show 时重新创建
        mPopup = null;
    }

    /**
     * Opens the popup directly: unlike a tap, it neither logs the click nor asks the before-show
     * check.
     */
    public void showPopupWindow() {
        if (mPopup == null) {
            ensurePopup();
        }
        if (mPopup != null) {
            mPopup.show(viewCountrySelector == null ? this : viewCountrySelector);
        }
    }

    /**
     * 类功能描述：显示下拉弹窗之前的检查回调
     */
    public interface OnBeforeShowPopupCallback {
        /**
         * @return 返回 true 表示允许显示弹窗，false 则拦截
         */
        boolean onBeforeShow();
    }
}
