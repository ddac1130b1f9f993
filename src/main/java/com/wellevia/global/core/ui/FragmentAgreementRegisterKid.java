/*
 * Runs the kid registration step, where a country and, depending on that country's settings, a
 * birthday, age range or age slider are collected and then an agreement checkbox list is shown.
 * Confirming the age builds a parameter map and sends it through updateKidAge. The returned status
 * then either shows the agreement list, opens a guardian challenge or age authenticity web page,
 * or returns to login. State is shared through fields of the base fragment: mAgeAgreement holds
 * the server settings, mLoginBean the session, and mFlattenItems with mCurrentCheckedIds the
 * checkbox state. Ticking the checkboxes until mCurrentCheckedIds contains every id in
 * mNeedCheckedIds enables the privacy button, which sends readUserPrivacy and navigates to login
 * with the updated login bean.
 */
package com.wellevia.global.core.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.AgeUtils;
import com.wellevia.global.base.utils.ColorResourceUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.adapter.DividerSpaceDecoration;
import com.wellevia.global.core.adapter.RegisterAgreementCheckBoxAdapter;
import com.wellevia.global.core.bean.UserPrivacyResultBean;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.KidUpdateAge;
import com.wellevia.global.core.internal.login.LoginSessionUtils;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment.HotTextBinding;
import com.wellevia.global.core.ui.view.AgeScopeView;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.global.core.ui.view.CountrySelectView;
import com.wellevia.global.core.ui.view.DatePickerView;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.PageCommitVisibleInterceptor;
import com.wellevia.global.core.ui.webview.RedirectCloseInterceptor;
import com.wellevia.global.core.ui.webview.RunOnceRunnable;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAgreementRegisterKid extends FragmentAgreementRegisterBase {
    /**
     * Prefix for this class's warning, error and debug log lines.
     */
    private static final String TAG_KID = "---FragmentAgreementRegisterKid---";
    /**
     * Sent as optionalOperation in the updateKidAge parameters, passed to the authenticity result
     * request, and given to every authenticity record call.
     */
    private static final String OPTIONAL_OPERATION_LOGIN = "1";

    /**
     * Codes compared with the current country's getType(). Codes 4 and 10 only appear in
     * renderAgeInputByType. Code 11 is the fallback used when no age gate is shown or the type is
     * unknown.
     */
    private final int TYPE_SINGLE_CHECKBOX = 4;
    private final int TYPE_SINGLE_CHECKBOX_WITH_COUNTRY = 10;
    private final int TYPE_DATE_PICKER = 1;
    private final int TYPE_AGE_SCOPE = 3;
    private final int TYPE_SEEKBAR = 6;
    private final int TYPE_ONLY_COUNTRY = 11;

    /**
     * These fields are bound by ViewMapping to layout ids. mConfirmBtn submits country and age,
     * while mConfirmBtnPrivacy submits the agreement list.
     */
    @ViewMapping(str_ID = "global_nav_title_agreement_close", type = "id")
    ImageView mTitleClose;
    @ViewMapping(str_ID = "global_nav_title_agreement", type = "id")
    TextView mTitleAgreement;
    @ViewMapping(str_ID = "global_data_picker", type = "id")
    private DatePickerView mDatePickerView;
    @ViewMapping(str_ID = "global_age_seekbar", type = "id")
    private AgeSeekBarView mAgeSeekBar;
    @ViewMapping(str_ID = "global_age_scope", type = "id")
    private AgeScopeView mAgeScopeView;
    @ViewMapping(str_ID = "global_rv_checkbox", type = "id")
    RecyclerView mCheckboxRv;
    @ViewMapping(str_ID = "btn_confirm", type = "id")
    Button mConfirmBtn;
    @ViewMapping(str_ID = "btn_confirm_privacy", type = "id")
    Button mConfirmBtnPrivacy;
    @ViewMapping(str_ID = "global_country_select_view", type = "id")
    CountrySelectView mCountrySelectView;
    @ViewMapping(str_ID = "tv_privacy_hint", type = "id")
    TextView mPrivacyHint;

    /**
     * Built in initAgreementRecycle over the shared mFlattenItems list. onAgreementListRendered
     * dereferences it, so it must exist before any render.
     */
    private RegisterAgreementCheckBoxAdapter mRegisterCheckBoxAdapter;
    /**
     * Result of the last successful updateKidAge call, which isGuardianAdult reads. It stays null
     * until such a call returns.
     */
    private KidUpdateAge mKidUpdateAge;

    @Override
    protected String getLayoutId() {
        // The layout is named by a resource string rather than an R id.
        return "global_fragment_agreement_register_kid";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // When no current country is set, empty strings are recorded for both values.
        String countryCode = mAgeAgreement.getCurrentCountry() == null ? "" : mAgeAgreement.getCurrentCountry().getCountryCode();
        String ageGateType = mAgeAgreement.getCurrentCountry() == null ? "" : String.valueOf(mAgeAgreement.getCurrentCountry().getType());
        RecordManager.getInstance().recordInitView(countryCode, ageGateType);
        // The init calls configure each view first. initFirstView runs last, so it picks the
        // visible section only after every view has been set up.
        initTitle();
        initCountrySelect();
        initBirthdaySelector();
        initSeekBar();
        initAgeScope();
        initAgreementRecycle();
        initConfirmBtn();
        initFirstView();
    }

    @Override
    protected void onAgeInputRendered() {
        // Pushes the refreshed mAgeItems into the age range view when that view is bound.
        if (mAgeScopeView != null) {
            mAgeScopeView.setItems(mAgeItems);
        }
    }

    @Override
    protected void onAgreementListRendered() {
        // The adapter reads mFlattenItems directly, so a full refresh shows whatever the list now
        // holds.
        mRegisterCheckBoxAdapter.notifyDataSetChanged();
    }

    @Override
    protected AgeInputDelegate createAgeInputDelegate(int ageGateType) {
        // Only types 1, 6 and 3 get an input delegate. Every other type gives null, which
        // handleConfirm treats as no age input and sends a fixed birthDate instead.
        switch (ageGateType) {
            case TYPE_DATE_PICKER:
                return new BirthdayAgeDelegate(mDatePickerView);
            case TYPE_SEEKBAR:
                return new SeekBarAgeDelegate(mAgeSeekBar);
            case TYPE_AGE_SCOPE:
                return new KidAgeScopeDelegate(mAgeScopeView);
            default:
                return null;
        }
    }

    @Override
    protected void resetAgeInputState() {
        // The country view gets a new Country carrying only code and name. It gets it only when
        // both are non-null; otherwise the selection is cleared.
        if (mAgeAgreement.getCurrentCountry() != null
                && mAgeAgreement.getCurrentCountry().getCountryCode() != null
                && mAgeAgreement.getCurrentCountry().getCountryName() != null) {
            mCountrySelectView.setCurrentCountry(new AgeAgreement.Country(
                    mAgeAgreement.getCurrentCountry().getCountryCode(),
                    mAgeAgreement.getCurrentCountry().getCountryName()));
        } else {
            mCountrySelectView.setCurrentCountry(null);
        }
        // Dates are parsed as yyyyMMdd. An empty string gives null, so the picker has no default
        // or minimum date.
        String defaultDateStr = mAgeAgreement.getDefaultDateV2();
        String minDateStr = mAgeAgreement.getMinDateV2();
        mDatePickerView.setDate(TextUtils.isEmpty(defaultDateStr) ? null : AgeUtils.parseDate(defaultDateStr, "yyyyMMdd"));
        mDatePickerView.setMinDate(TextUtils.isEmpty(minDateStr) ? null : AgeUtils.parseDate(minDateStr, "yyyyMMdd"));
        if (mAgeScopeView != null) {
            mAgeScopeView.resetSelectedAgeScope();
        }
        if (mAgeSeekBar != null) {
            // Resets the age slider to 0.
            mAgeSeekBar.setCurrentValue(0);
        }
    }

    @Override
    protected int getCurrentAgeInputType() {
        // If shouldDisplayAgeGate is not 1, the result is 11 whatever the type. For example, type
        // 1 with shouldDisplayAgeGate 0 gives 11, and so do types 4 and 10.
        boolean isShowAgeGate = mAgeAgreement.getCurrentCountry().getShouldDisplayAgeGate() == 1;
        Integer type = mAgeAgreement.getCurrentCountry().getType();
        if (!isShowAgeGate) {
            return TYPE_ONLY_COUNTRY;
        }
        switch (type) {
            case TYPE_DATE_PICKER:
                return TYPE_DATE_PICKER;
            case TYPE_AGE_SCOPE:
                return TYPE_AGE_SCOPE;
            case TYPE_SEEKBAR:
                return TYPE_SEEKBAR;
            default:
                return TYPE_ONLY_COUNTRY;
        }
    }

    @Override
    protected void renderAgeInputByType(int renderedType) {
        // Age views and the agreement list are hidden first, so each case only shows its own
        // section. The country view is not touched by these two calls, so age cases leave it as it
        // was.
        hideAllAgeViews();
        hideAgreementRecycleView();
        switch (renderedType) {
            case TYPE_ONLY_COUNTRY:
                showCountrySelectView();
                break;
            case TYPE_AGE_SCOPE:
                showAgeScope();
                break;
            case TYPE_DATE_PICKER:
                showBirthdaySelector();
                break;
            case TYPE_SEEKBAR:
                showSeekBar();
                break;
            case TYPE_SINGLE_CHECKBOX:
                showAgreementRecycleView();
                hideCountrySelectView();
                break;
            case TYPE_SINGLE_CHECKBOX_WITH_COUNTRY:
                showCountrySelectView();
                break;
            default:
                showCountrySelectView();
                break;
        }
    }

    @Override
    protected void handleConfirm(AgeInputDelegate ageInputDelegate) {
        // Missing country or fields become empty strings, both in the record and in the request.
        String currentCountryCode = mAgeAgreement.getCurrentCountry() == null || mAgeAgreement.getCurrentCountry().getCountryCode() == null ? "" : mAgeAgreement.getCurrentCountry().getCountryCode();
        String currentCountryAgeGate = mAgeAgreement.getCurrentCountry() == null || mAgeAgreement.getCurrentCountry().getType() == null ? "" : String.valueOf(mAgeAgreement.getCurrentCountry().getType());
        RecordManager.getInstance().recordConfirm(currentCountryCode, currentCountryAgeGate,
                ageInputDelegate == null ? "" : ageInputDelegate.getAge());
        // Fixed type and detailType come first. Delegate params are merged last, so any of their
        // keys overrides the same key set above.
        Map<String, String> authInfo = new HashMap<>();
        authInfo.put("type", "5");
        authInfo.put("detailType", "4");
        authInfo.put("countryCode", currentCountryCode);
        authInfo.put("optionalOperation", OPTIONAL_OPERATION_LOGIN);
        authInfo.putAll(ageInputDelegate == null ? new HashMap<String, String>() : ageInputDelegate.getParams());
        // Nothing is sent until a country is chosen. The alert has only an OK button, which does
        // nothing more.
        if (mCountrySelectView.getCurrentCountry() == null) {
            new GlobalAlertDialog.Builder(mActivity)
                    .setMessage(ResourceUtils.getString(mActivity, "global_lib_agreement_select_country"))
                    .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"), null)
                    .build()
                    .show();
            return;
        }
        // With no age input, a fixed birthDate is sent and the request goes out at once, without
        // the confirmation dialog.
        if (ageInputDelegate == null) {
            authInfo.put("birthDate", "10000101");
            updateAge(authInfo);
            return;
        }
        RecordManager.getInstance().recordConfirmAge(currentCountryCode, ageInputDelegate.getAge());
        // Every "*" in the template is replaced by the age. For example, "You are *" with age "12"
        // gives "You are 12". The age put in place of the first "*" then spans 8 to 10 and is drawn
        // bold and red, even when the same digits appear earlier in the text.
        String confirmAgeContent = mLoginBean.getConfirmAgeContent().replace("*", ageInputDelegate.getAge());
        SpannableString spannableString = new SpannableString(confirmAgeContent);

        // The index comes from the original template, not the replaced text. Without any "*" it is
        // -1, and the message is shown without styling.
        int startIndex = mLoginBean.getConfirmAgeContent().indexOf("*");
        int endIndex = startIndex + ageInputDelegate.getAge().length();
        if (startIndex >= 0) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ColorResourceUtils.getColor(mActivity, "global_common_red_primary")),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // updateAge runs only when OK is pressed in this dialog. Cancel only records the event and
        // sends nothing.
        new GlobalAlertDialog.Builder(mActivity)
                .setTitle(mLoginBean.getConfirmAgeTitle())
                .setMessage(spannableString)
                .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"),
                        v -> {
                            updateAge(authInfo);
                            RecordManager.getInstance().recordAgeConfirmOk();
                        })
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"),
                        v -> RecordManager.getInstance().recordAgeConfirmCancel())
                .build()
                .show();

    }

    @Override
    protected List<HotTextBinding> provideHotTextBindings() {
        // Binds each text view to its string key. A missing country view yields a binding with a
        // null view.
        List<HotTextBinding> bindings = new ArrayList<>();
        bindings.add(HotTextBinding.text(mCountrySelectView == null ? null : mCountrySelectView.getHintTextView(),
                "global_lib_register_country"));
        bindings.add(HotTextBinding.text(mConfirmBtn, "global_lib_create_account"));
        bindings.add(HotTextBinding.text(mTitleAgreement, "global_lib_agreement_title"));
        return bindings;
    }

    private void initTitle() {
        // The close icon leaves this step and returns to the login page.
        mTitleClose.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View view) {
                LoginSessionUtils.navigateToLogin(mActivity, FragmentAgreementRegisterKid.this);
            }
        });
    }

    private void initCountrySelect() {
        // The same null checks as resetAgeInputState: the view gets a code-and-name copy, or null.
        if (mAgeAgreement.getCurrentCountry() != null
                && mAgeAgreement.getCurrentCountry().getCountryCode() != null
                && mAgeAgreement.getCurrentCountry().getCountryName() != null) {
            mCountrySelectView.setCurrentCountry(new AgeAgreement.Country(
                    mAgeAgreement.getCurrentCountry().getCountryCode(),
                    mAgeAgreement.getCurrentCountry().getCountryName()));
        } else {
            mCountrySelectView.setCurrentCountry(null);
        }
        mCountrySelectView.setItems(mCountryList);
        // Choosing a country calls requestUserAgeAgreementForCountry from the base fragment.
        mCountrySelectView.setOnCountrySelectedCallback(this::requestUserAgeAgreementForCountry);
        // For a current country with countryType 2, a confirmation dialog is shown and false is
        // returned, so the popup does not open yet. OK then opens it through showPopupWindow.
        // Every other case returns true and the popup opens directly.
        mCountrySelectView.setOnBeforeShowPopupCallback(() -> {
            if (mAgeAgreement.getCurrentCountry() != null
                    && mAgeAgreement.getCurrentCountry().getCountryType() == 2) {
                GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity);
                builder
                        .setTitle(mLoginBean.getConfirmCountryTitle())
                        .setMessage(mLoginBean.getConfirmCountryContent())
                        .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"), v -> mCountrySelectView.showPopupWindow())
                        .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), null);
                builder.build().show();
                return false;
            }
            return true;
        });
    }

    private void initBirthdaySelector() {
        // Returns early when the picker is not bound or no agreement has been loaded.
        if (mDatePickerView == null || mAgeAgreement == null) {
            return;
        }
        // The picker shows five rows at a time.
        mDatePickerView.setMaxVisibleCount(5);
        mDatePickerView.setTitle(ResourceUtils.getString(mActivity, "global_lib_date_picker_hint"));
        String defaultDateStr = mAgeAgreement.getDefaultDateV2();
        String minDateStr = mAgeAgreement.getMinDateV2();

        mDatePickerView.setDate(TextUtils.isEmpty(defaultDateStr) ? null : AgeUtils.parseDate(defaultDateStr, "yyyyMMdd"));
        mDatePickerView.setMinDate(TextUtils.isEmpty(minDateStr) ? null : AgeUtils.parseDate(minDateStr, "yyyyMMdd"));
    }

    private void initSeekBar() {
        mAgeSeekBar.setTitle(ResourceUtils.getString(mActivity, "global_lib_seekbar_hint"));
    }

    private void initAgeScope() {
        if (mAgeScopeView == null) {
            return;
        }
        mAgeScopeView.setItems(mAgeItems);
        mAgeScopeView.setTitle(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_title"));
        mAgeScopeView.setHint(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_hint"));
    }

    private void initAgreementRecycle() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mCheckboxRv.addItemDecoration(new DividerSpaceDecoration(DensityUtils.dp2px(6.0F), RecyclerView.VERTICAL));
        // The adapter holds the same mFlattenItems instance. The click handler clears and refills
        // that list instead of replacing it, so the adapter sees the new items.
        mRegisterCheckBoxAdapter = new RegisterAgreementCheckBoxAdapter(mActivity, mFlattenItems);
        mRegisterCheckBoxAdapter.setOnCheckBoxClickListener(new RegisterAgreementCheckBoxAdapter.OnCheckBoxClickListener() {
            @Override
            public void onClick(AgeAgreement.TextCheckbox item) {
                // A state of 0 becomes 1, and any other state becomes 0. For example, 1 goes to 0
                // and 0 goes to 1.
                int state = item.getState() == 0 ? 1 : 0;
                // The toggle works on the source lists from mAgeAgreement, text checkboxes first
                // and then read-then-agree items. It does not work on the flattened list; a null
                // source list is skipped.
                List<AgeAgreement.TextCheckbox> allCheckboxes = new ArrayList<>();
                if (mAgeAgreement.getTextCheckboxList() != null) {
                    allCheckboxes.addAll(mAgeAgreement.getTextCheckboxList());
                }
                if (mAgeAgreement.getReadThenAgreeList() != null) {
                    allCheckboxes.addAll(mAgeAgreement.getReadThenAgreeList());
                }
                List<AgeAgreement.TextCheckbox> updatedCheckboxes = AgeAgreement.TextCheckbox.updateCheckedState(allCheckboxes, item, state);

                mFlattenItems.clear();
                mFlattenItems.addAll(AgeAgreement.TextCheckbox.flattenItems(updatedCheckboxes, 0));
                // Checked ids are rebuilt from scratch. A checked item counts only with a non-zero
                // id, while every non-checkbox entry is always added. For example, checked
                // checkbox 7 adds 7, and a text entry with id 3 adds 3 whatever its state.
                mCurrentCheckedIds.clear();
                for (AgeAgreement.TextCheckbox checkbox : mFlattenItems) {
                    if (checkbox.state == 1 && checkbox.getId() != 0) {
                        mCurrentCheckedIds.add(checkbox.getId());
                    }
                    if (!checkbox.isCheckBox) {
                        mCurrentCheckedIds.add(checkbox.getId());
                    }
                }

                // The list refresh is posted to the main looper, so it runs after this handler
                // returns. The button state below is updated at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterCheckBoxAdapter.notifyDataSetChanged();
                    }
                });
                updateCreateAccountButtonState();
            }
        });

        mCheckboxRv.setLayoutManager(layoutManager);
        mCheckboxRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCheckboxRv.setAdapter(mRegisterCheckBoxAdapter);
    }

    private void initFirstView() {
        // 年龄已通过时直接展示协议列表
        if (isGuardianAdult() || isKidAgeAlreadyPass()) {
            //UI调整为TYPE_SINGLE_CHECKBOX
            showAgreementRecycleView();
            hideCountrySelectView();
            hideAllAgeViews();
            return;
        }
        // With no current country, only the country picker and its confirm button are shown.
        if (mAgeAgreement.getCurrentCountry() == null) {
            showCountrySelectView();
            hideAllAgeViews();
            hideAgreementRecycleView();
            return;
        }
        // Both flags count as set only when equal to 1.
        boolean isShowAgeGate = mAgeAgreement.getCurrentCountry().getShouldDisplayAgeGate() == 1;
        boolean isShowCountry = mAgeAgreement.getCurrentCountry().getShowSelectCountry() == 1;
        if (!isShowAgeGate) {
            if (!isShowCountry) {
                //UI调整为TYPE_SINGLE_CHECKBOX
                showAgreementRecycleView();
                hideCountrySelectView();
                hideAllAgeViews();
            } else {
                showCountrySelectView();
                hideAllAgeViews();
                hideAgreementRecycleView();
            }
            return;
        }
        // Example: shouldDisplayAgeGate 1, showSelectCountry 0 and type 6 hide the country view,
        // then showSeekBar shows the slider and the confirm button again.
        hideAgreementRecycleView();
        if (isShowCountry) {
            showCountrySelectView();
        } else {
            hideCountrySelectView();
        }
        int type = mAgeAgreement.getCurrentCountry().getType();
        switch (type) {
            case TYPE_DATE_PICKER:
                showBirthdaySelector();
                break;
            case TYPE_AGE_SCOPE:
                showAgeScope();
                break;
            case TYPE_SEEKBAR:
                showSeekBar();
                break;

            // An unknown type shows the country view even when showSelectCountry is 0.
            default:
                showCountrySelectView();
                break;
        }
    }

    private void showAgreementRecycleView() {
        // Records an agreement-shown event on every call, then syncs the privacy button's enabled
        // state.
        RecordManager.getInstance().recordAgreementShown();
        mCheckboxRv.setVisibility(View.VISIBLE);
        mPrivacyHint.setVisibility(View.VISIBLE);
        mConfirmBtnPrivacy.setVisibility(View.VISIBLE);
        updateCreateAccountButtonState();
    }

    private void hideAgreementRecycleView() {
        mCheckboxRv.setVisibility(View.GONE);
        mPrivacyHint.setVisibility(View.GONE);
        mConfirmBtnPrivacy.setVisibility(View.GONE);
    }

    private void showCountrySelectView() {
        mCountrySelectView.setVisibility(View.VISIBLE);
        // The confirm button's visibility follows the country view. Hiding the country view also
        // hides the button, which is why each age view shows it again.
        mConfirmBtn.setVisibility(View.VISIBLE);
    }

    private void hideCountrySelectView() {
        mCountrySelectView.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.GONE);
    }

    private void showBirthdaySelector() {
        if (mDatePickerView != null) {
            mDatePickerView.setVisibility(View.VISIBLE);
            // The confirm button is shown only when the matching view is bound.
            mConfirmBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showSeekBar() {
        if (mAgeSeekBar != null) {
            mAgeSeekBar.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showAgeScope() {
        if (mAgeScopeView != null) {
            mAgeScopeView.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mConfirmBtn is left unchanged here; only the age views are hidden.
     */
    private void hideAllAgeViews() {
        if (mDatePickerView != null) {
            mDatePickerView.setVisibility(View.GONE);
        }
        if (mAgeSeekBar != null) {
            mAgeSeekBar.setVisibility(View.GONE);
        }
        if (mAgeScopeView != null) {
            mAgeScopeView.setVisibility(View.GONE);
        }
    }

    private void initConfirmBtn() {
        // The age confirm button calls onConfirmClicked from the base fragment.
        mConfirmBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                onConfirmClicked();
            }
        });

        // The button text key is chosen from mLoginBean by getPrivacyConfirmTextKey.
        mConfirmBtnPrivacy.setText(ResourceUtils.getString(mActivity, getPrivacyConfirmTextKey(mLoginBean)));
        mConfirmBtnPrivacy.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View view) {
                RecordManager.getInstance().recordPrivacyClick();
                Map<String, String> baseInfo = new HashMap<>();
                baseInfo.put("type", "5");
                baseInfo.put("detailType", "4");
                // countryCode is added only when the current country and its code are both
                // non-null.
                if (mAgeAgreement.getCurrentCountry() != null && mAgeAgreement.getCurrentCountry().getCountryCode() != null) {
                    baseInfo.put("countryCode", mAgeAgreement.getCurrentCountry().getCountryCode());
                }
                // Checked ids are sent as the collection's toString form, and the key is left out
                // when none are checked. For a standard Java collection holding 3 and 7 that is
                // "[3, 7]".
                if (!mCurrentCheckedIds.isEmpty()) {
                    baseInfo.put("textCheckboxIds", mCurrentCheckedIds.toString());
                }
                readPrivacy(baseInfo);
            }
        });
    }

    private void readPrivacy(Map<String, String> baseInfo) {
        // Uses uid, token and ticket from the current mLoginBean.
        UserAgeApi.readUserPrivacy(mActivity, mLoginBean.getUid(), mLoginBean.getToken(), mLoginBean.getTicket(), baseInfo, new ApiResponseObserver<UserPrivacyResultBean>(mActivity) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                LogUtils.e("---UIObserver---   userPrivacyRead fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                // A toast appears only for network errors. Other errors are only logged, and the
                // user stays on this page.
                if (errorCode == ResponseObserver.NETWORK_ERROR) {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected String setTag() {
                return toString();
            }

            @Override
            protected void onSuccess(UserPrivacyResultBean data) {
                // A full login result replaces mLoginBean. Otherwise only age, adult flag and age
                // country code are copied into the existing bean.
                if (data.getLoginResult() != null) {
                    mLoginBean = data.getLoginResult();
                } else {
                    mLoginBean.setAge(data.getAge());
                    mLoginBean.setIsAdult(data.getIsAdult());
                    mLoginBean.setAgeCountryCode(data.getAgeCountryCode());
                }
                // Returns to login with the updated bean and its login type.
                LoginSessionUtils.navigateToLogin(mActivity, FragmentAgreementRegisterKid.this, mLoginBean, mLoginBean.getLoginType());
            }
        });
    }

    /**
     * 是否已认证的孩子
     */
    private boolean isKidAgeAlreadyPass() {
        // True only when verifyStatus is non-empty and maps to PASS. A missing guardian info or an
        // empty status gives false.
        String verifyStatus = mAgeAgreement.getKidGuardianInfo() != null ? mAgeAgreement.getKidGuardianInfo().getVerifyStatus() : null;
        return !TextUtils.isEmpty(verifyStatus)
                && AgeAgreement.KidGuardianInfo.VerifyStatus.fromString(verifyStatus) == AgeAgreement.KidGuardianInfo.VerifyStatus.PASS;
    }

    /**
     * 更新年龄的结果是否为通过
     */
    private boolean isGuardianAdult() {
        // True only when the last update result exists and its status maps to PASS.
        return mKidUpdateAge != null && KidUpdateAge.Status.PASS == KidUpdateAge.Status.fromString(mKidUpdateAge.getStatus());
    }

    private void updateAge(Map<String, String> baseInfo) {
        // Sends the collected parameters with the session credentials from mLoginBean.
        UserAgeApi.updateKidAge(mActivity, mLoginBean.getUid(), mLoginBean.getToken(), mLoginBean.getTicket(), baseInfo, new ApiResponseObserver<KidUpdateAge>(mActivity) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                LogUtils.e("---UIObserver---   kidUpdateAge fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                if (errorCode == ResponseObserver.NETWORK_ERROR) {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected String setTag() {
                return mActivity.toString();
            }

            @Override
            protected void onSuccess(KidUpdateAge data) {
                RecordManager.getInstance().recordKidUpdate();
                // Records "1" when the status maps to PASS and "0" for any other status.
                RecordManager.getInstance().recordKidUpdateResult(
                        KidUpdateAge.Status.fromString(data.getStatus()) == KidUpdateAge.Status.PASS ? "1" : "0");
                // The age gate event records country code and type; when no gate was shown, a skip
                // event is recorded instead.
                if (mAgeAgreement.getCurrentCountry().getShouldDisplayAgeGate() == 1) {
                    RecordManager.getInstance().recordAgeGate(mAgeAgreement.getCurrentCountry().getCountryCode(), String.valueOf(mAgeAgreement.getCurrentCountry().getType()));
                } else {
                    RecordManager.getInstance().recordAgeGateSkip();
                }
                handleKidUpdateResult(data);
            }
        });
    }

    private void handleKidUpdateResult(KidUpdateAge data) {
        if (data == null) {
            return;
        }
        // The result is stored before the status check, so isGuardianAdult sees the latest
        // response even when its status is unknown. A null status then returns without any UI
        // change.
        mKidUpdateAge = data;
        KidUpdateAge.Status status = KidUpdateAge.Status.fromString(data.getStatus());
        if (status == null) {
            return;
        }
        switch (status) {
            case PASS:
                // On PASS without any privacy terms, login follows directly, adopting a returned
                // login result first. With terms, the agreement list replaces the country and age
                // views.
                if (!hasPrivacyTerms(mAgeAgreement)) {
                    if (mKidUpdateAge.getLoginResult() != null) {
                        mLoginBean = mKidUpdateAge.getLoginResult();
                    }
                    LoginSessionUtils.navigateToLogin(mActivity, this, mLoginBean, mLoginBean.getLoginType());
                } else {
                    showAgreementRecycleView();
                    hideCountrySelectView();
                    hideAllAgeViews();
                    updateCreateAccountButtonState();
                }
                break;
            case CHALLENGE:
                // A challenge with an empty url goes back to login instead of opening a page.
                if (!TextUtils.isEmpty(mKidUpdateAge.getUrl())) {
                    openGuardianChallengeWebView(mKidUpdateAge.getUrl(), mKidUpdateAge.getCloseUrl());
                } else {
                    LogUtils.w(TAG_KID + "challenge url is empty, fallback to login view");
                    LoginSessionUtils.navigateToLogin(mActivity, this);
                }
                break;
            case AUTHENTICITY:
                // An empty authenticity url is handled inside openAgeAuthenticityWebView, which
                // logs it and returns to login.
                openAgeAuthenticityWebView(mKidUpdateAge.getUrl(), mKidUpdateAge.getCloseUrl());
                break;
            // Any other status leaves the page unchanged.
            default:
                break;
        }
    }

    private void openGuardianChallengeWebView(String challengeUrl, String closeUrl) {
        // WebView 出口：关闭按钮 -> 埋点 -> 回登录页。
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new CloseWebViewInterceptor(() -> {
            LogUtils.d("FragmentAgreementRegisterKid close webview");
            RecordManager.getInstance().recordGuardianClose();
            LoginSessionUtils.navigateToLogin(mActivity, this);
        }));
        // 页面真正显示时记录一次 commitVisible 事件。
        interceptors.add(new PageCommitVisibleInterceptor(url -> {
            LogUtils.d("FragmentAgreementRegisterKid commit visible: " + url);
            RecordManager.getInstance().recordPageCommitVisible();
        }));
        // WebView 出口：关闭url命中后 -> 埋点 -> 回登录页。
        List<String> redirectUrls = new ArrayList<>();
        // An empty closeUrl leaves the redirect list empty.
        if (!TextUtils.isEmpty(closeUrl)) {
            redirectUrls.add(closeUrl);
        }
        // A matched redirect records a guardian redirect event and returns to login.
        interceptors.add(new RedirectCloseInterceptor(redirectUrls, url -> {
            LogUtils.d("FragmentAgreementRegisterKid redirect matched, close webview: " + url);
            RecordManager.getInstance().recordGuardianRedirect();
            LoginSessionUtils.navigateToLogin(mActivity, this);
        }));
        WebViewProxyActivity.openUrl(mActivity, challengeUrl, true, interceptors);
    }

    private void openAgeAuthenticityWebView(String authenticityUrl, String closeUrl) {
        if (TextUtils.isEmpty(authenticityUrl)) {
            LogUtils.w(TAG_KID + "age authenticity url is empty");
            LoginSessionUtils.navigateToLogin(mActivity, this);
            return;
        }
        // 只有 close url 命中时才拉取认证结果，且只拉取一次。
        RunOnceRunnable handlePostAuthenticity = new RunOnceRunnable(this::requestAgeAuthenticityResult);
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        // WebView 出口：关闭按钮 -> 埋点。
        interceptors.add(new CloseWebViewInterceptor(() -> {
            LogUtils.d(TAG_KID + "FragmentAgreementRegisterKid close webview");
            RecordManager.getInstance().recordAgeAuthenticityWebViewClose(OPTIONAL_OPERATION_LOGIN);
        }));
        // WebView 出口：关闭url命中后 -> 认证结果拉取。
        List<String> redirectUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(closeUrl)) {
            redirectUrls.add(closeUrl);
        }
        // A matched close url records the event, then runs the one-shot result request.
        interceptors.add(new RedirectCloseInterceptor(redirectUrls, url -> {
            RecordManager.getInstance().recordAgeAuthenticityRedirectClose(OPTIONAL_OPERATION_LOGIN);
            handlePostAuthenticity.run();
        }));
        // The open event is recorded before the page is launched.
        RecordManager.getInstance().recordAgeAuthenticityWebViewOpen(OPTIONAL_OPERATION_LOGIN);
        WebViewProxyActivity.openUrl(mActivity, authenticityUrl, true, interceptors);
    }

    private void requestAgeAuthenticityResult() {
        UserAgeApi.getAgeAuthenticityResult(mActivity, mLoginBean.getUid(), mLoginBean.getToken(), mLoginBean.getTicket(),
                OPTIONAL_OPERATION_LOGIN, new ApiResponseObserver<AgeAuthenticityResult>(mActivity) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                LogUtils.e(TAG_KID + "getAgeAuthenticityResult fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                // Unlike the other requests, any error shows the toast and returns to login.
                ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                LoginSessionUtils.navigateToLogin(mActivity, FragmentAgreementRegisterKid.this);
            }

            @Override
            protected String setTag() {
                return mActivity.toString();
            }

            @Override
            protected void onSuccess(AgeAuthenticityResult data) {
                // Null data gives a null status, which falls to the unknown branch and returns to
                // login.
                AgeAuthenticityResult.Status status = data == null ? null : AgeAuthenticityResult.Status.fromString(data.getStatus());
                RecordManager.getInstance().recordAgeAuthenticityResult(AgeAuthenticityResult.isPass(data) ? "1" : "0");
                if (status == AgeAuthenticityResult.Status.PASS) {
                    // A PASS status implies data is non-null here. A returned login result
                    // replaces mLoginBean before navigation.
                    if (data.getLoginResult() != null) {
                        mLoginBean = data.getLoginResult();
                    }
                    LoginSessionUtils.navigateAfterAuthenticityPass(mActivity, FragmentAgreementRegisterKid.this,
                            mLoginBean, mLoginBean.getLoginType());
                } else if (status == AgeAuthenticityResult.Status.FAIL) {
                    // The model and views are updated before the dialog, so the re-rendered inputs
                    // already show the new options when it closes.
                    updateAgeAgreementAfterAuthenticityFail(data);
                    showAgeAuthenticityFailDialog(data);
                } else {
                    LogUtils.w(TAG_KID + "unknown age authenticity result status");
                    LoginSessionUtils.navigateToLogin(mActivity, FragmentAgreementRegisterKid.this);
                }
            }
        });
    }

    private void showAgeAuthenticityFailDialog(AgeAuthenticityResult data) {
        String title = data == null ? null : data.getAgeAuthenticityFailTitle();
        String content = data == null ? null : data.getAgeAuthenticityFailContent();
        // Cancel returns to login.
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"),
                        v -> LoginSessionUtils.navigateToLogin(mActivity, this));
        // 不可重试时不显示重试按钮
        if (data == null || data.canRetryAgeAuthenticity()) {
            // The retry button only records a click.
            builder.setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_retry"),
                    v -> RecordManager.getInstance().recordAgeAuthenticityRetryClick(OPTIONAL_OPERATION_LOGIN));
        }
        builder.build().show();
        // The dialog is shown before the fail event is recorded.
        RecordManager.getInstance().recordAgeAuthenticityFailDialogShow();
    }

    private void updateAgeAgreementAfterAuthenticityFail(AgeAuthenticityResult data) {
        if (data == null || mAgeAgreement == null) {
            return;
        }
        // Updating the model first lets renderAgeInputState read the new current country.
        mergeAuthenticityFailAgeAgreement(mAgeAgreement, data);
        if (data.getCurrentCountry() != null) {
            // The country view gets a code-and-name copy of the returned current country.
            mCountrySelectView.setCurrentCountry(new AgeAgreement.Country(
                    data.getCurrentCountry().getCountryCode(),
                    data.getCurrentCountry().getCountryName()));
        }
        if (data.getCountryList() != null) {
            // The list is cleared and refilled rather than reassigned, so holders of the same
            // instance see the new countries.
            mCountryList.clear();
            mCountryList.addAll(data.getCountryList());
            mCountrySelectView.setItems(mCountryList);
        }
        if (data.getAgeScopeList() != null) {
            mAgeItems.clear();
            mAgeItems.addAll(data.getAgeScopeList());
        }
        // Re-renders the age input, then pushes the refreshed mAgeItems into the age range view.
        renderAgeInputState();
        onAgeInputRendered();
    }

    /**
     * 将年龄认证失败返回的 CurrentCountry、CountryList、AgeScopeList（非空时）合并到 AgeAgreement。
     */
    static void mergeAuthenticityFailAgeAgreement(AgeAgreement ageAgreement, AgeAuthenticityResult authenticityResult) {
        // Each field is copied only when the result's value is non-null. An empty list still
        // replaces the old one, while a null list leaves it as it was.
        if (ageAgreement == null || authenticityResult == null) {
            return;
        }
        if (authenticityResult.getCurrentCountry() != null) {
            ageAgreement.setCurrentCountry(authenticityResult.getCurrentCountry());
        }
        if (authenticityResult.getCountryList() != null) {
            ageAgreement.setCountryList(authenticityResult.getCountryList());
        }
        if (authenticityResult.getAgeScopeList() != null) {
            ageAgreement.setAgeScopeList(authenticityResult.getAgeScopeList());
        }
    }

    /**
     * True when either list has at least one item. For example, an empty read-then-agree list with
     * one text checkbox gives true, and two null lists give false.
     */
    static boolean hasPrivacyTerms(AgeAgreement ageAgreement) {
        return ageAgreement != null && ((ageAgreement.getReadThenAgreeList() != null && !ageAgreement.getReadThenAgreeList().isEmpty())
                || (ageAgreement.getTextCheckboxList() != null && !ageAgreement.getTextCheckboxList().isEmpty()));
    }

    private void updateCreateAccountButtonState() {
        // Enabled once every needed id is checked. An empty mNeedCheckedIds enables the button at
        // once.
        mConfirmBtnPrivacy.setEnabled(mCurrentCheckedIds.containsAll(mNeedCheckedIds));
    }
}
