/*
 * Collects the user's age before a payment can continue and reports it to the server, using the
 * order data passed in the fragment arguments. The order's age-collection data picks one of three
 * inputs (date picker, age-scope list or seek bar), the payment-limit card text and the confirm
 * dialog wording. Confirm runs a local check, then a confirm dialog, then an update call whose
 * result goes to AgeVerifier. A verified age completes the payment, while a failed check can
 * rewrite the shared age data (country, input type, texts) and rebuild the page for another try.
 * Every cancel path runs through cancelAndClose.
 */
package com.wellevia.global.core.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.ColorResourceUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.CreateOrderBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.KidUpdateAge;
import com.wellevia.global.core.internal.payment.age.AgeRetryState;
import com.wellevia.global.core.internal.payment.age.AgeVerifier;
import com.wellevia.global.core.internal.payment.facade.PaymentFacade;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.AgeScopeView;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.global.core.ui.view.DatePickerView;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：支付前收集年龄页
 */
public class FragmentAgreementPay extends BaseLanguageFragment {

    /**
     * One verifier per fragment; it turns each server reply from the age update into exactly one
     * of the four callbacks handled in submitAgeToServer.
     */
    private final AgeVerifier mAgeVerifier = new AgeVerifier();

    /**
     * Arguments key under which the caller puts the parcelable order; initExtras reads it back.
     */
    public static final String EXTRA_CREATE_ORDER_BEAN = "extra_create_order_bean";

    private static final String TAG = "---FragmentAgreementPay---";

    @ViewMapping(str_ID = "global_nav_title_agreement_close", type = "id")
    ImageView mTitleClose;

    @ViewMapping(str_ID = "global_nav_title_agreement", type = "id")
    TextView mTitleAgreement;

    @ViewMapping(str_ID = "global_data_picker", type = "id")
    DatePickerView mDatePickerView;

    @ViewMapping(str_ID = "global_age_scope", type = "id")
    AgeScopeView mAgeScopeView;

    @ViewMapping(str_ID = "global_age_seekbar", type = "id")
    AgeSeekBarView mAgeSeekBarView;

    @ViewMapping(str_ID = "layout_pay_limit_card", type = "id")
    ScrollView mPayLimitCardView;

    @ViewMapping(str_ID = "tv_pay_hint", type = "id")
    TextView mPayHintView;

    @ViewMapping(str_ID = "tv_pay_row_one_left", type = "id")
    TextView mPayRowOneLeftView;

    @ViewMapping(str_ID = "tv_pay_row_one_right", type = "id")
    TextView mPayRowOneRightView;

    @ViewMapping(str_ID = "tv_pay_row_two_left", type = "id")
    TextView mPayRowTwoLeftView;

    @ViewMapping(str_ID = "tv_pay_row_two_right", type = "id")
    TextView mPayRowTwoRightView;

    @ViewMapping(str_ID = "tv_pay_row_thres_left", type = "id")
    TextView mPayRowThresLeftView;

    @ViewMapping(str_ID = "tv_pay_row_thres_right", type = "id")
    TextView mPayRowThresRightView;

    @ViewMapping(str_ID = "tv_pay_foot", type = "id")
    TextView mPayFootView;

    @ViewMapping(str_ID = "btn_confirm", type = "id")
    Button mConfirmBtn;

    /**
     * Set only by initExtras and may stay null; every reader checks for null and falls back to the
     * birthday input and default texts. The retry path changes its age-collection data in place,
     * so later reads see the server's newer values.
     */
    private CreateOrderBean mCreateOrderBean;

    @Override
    protected String getLayoutId() {
        return "global_fragment_agreement_pay";
    }

    @Override
    protected void onInitView() {
        // The order is read before any view is set up, because the title, age inputs, limit card
        // and confirm state below all read it.
        initExtras();
        super.onInitView();
        initTitle();
        initAgeInputs();
        initPayLimitCard();
        initPayLimitContent();
        initConfirm();
    }

    @Override
    protected void onInitData() {

    }

    @Override
    public void onBackPressed() {
        // Back press counts as cancelling the payment, the same as the close button.
        cancelAndClose();
    }

    /**
     * description：获取需要收集支付年龄的信息
     */
    private CreateOrderBean.CollectPayAge getCollectPayAge() {
        // Returns null when no order was passed or the order carries no age-collection data.
        return mCreateOrderBean == null ? null : mCreateOrderBean.getNeedCollectPayAge();
    }

    /**
     * description：根据后端返回的年龄类型确定年龄选择器类型，未匹配时默认走生日
     */
    private int getPayAgeType() {
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        // No data at all falls back to type 1, the birthday date picker.
        if (agePayData == null) {
            return 1;
        }
        int ageType = agePayData.getAgeType();
        // Only types 3 and 6 pass through; any other value, such as 0 or 5, becomes 1. The other
        // methods compare the result with the AgeAgreement constants and show the date picker for
        // anything that matches neither.
        if (ageType != 3 && ageType != 6) {
            return 1;
        }
        return ageType;
    }

    /**
     * description：点击关闭按钮时取消支付并关闭页面
     */
    private void initTitle() {
        mTitleClose.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                cancelAndClose();
            }
        });
    }

    private void initAgeInputs() {
        initDatePicker();
        initAgeScope();
        initAgeSeekBar();
        // The input is chosen only after all three views have their listeners, and the button
        // state is set once so it starts out matching the empty input.
        renderAgeInputByType(getPayAgeType());
        updateConfirmState();
    }

    /**
     * description：初始化生日年龄选择器
     */
    private void initDatePicker() {
        mDatePickerView.setMaxVisibleCount(5);
        mDatePickerView.setTitle(ResourceUtils.getString(mActivity, "global_lib_date_picker_hint"));
        // Each date change re-runs the confirm check, so the button follows the selection.
        mDatePickerView.setOnDateSelectedListener(strData -> updateConfirmState());
    }

    /**
     * description：初始化儿童分段选择器
     */
    private void initAgeScope() {
        if (mAgeScopeView == null) {
            return;
        }
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        // The list comes from the order data and is null when there is none; this method runs
        // again on retry to load a list the failure reply may have replaced.
        mAgeScopeView.setItems(agePayData == null ? null : agePayData.getAgeScopeList());
        mAgeScopeView.setTitle(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_title"));
        mAgeScopeView.setHint(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_hint"));
        // A scope selection re-runs the confirm check, like the other inputs do.
        mAgeScopeView.setOnAgeScopeSelectedListener(selectedScope -> updateConfirmState());
    }

    /**
     * description：初始化拖动条年龄选择器
     */
    private void initAgeSeekBar() {
        if (mAgeSeekBarView == null) {
            return;
        }
        mAgeSeekBarView.setTitle(ResourceUtils.getString(mActivity, "global_lib_seekbar_hint"));
        mAgeSeekBarView.setOnAgeChangeListener(new AgeSeekBarView.OnAgeChangeListener() {
            @Override
            public void onAgeChanged(int age, boolean isFromUser) {
                updateConfirmState();
            }

            @Override
            public void onStop(int age) {
                updateConfirmState();
            }
        });
    }

    /**
     * description：根据业务类型展示当前年龄输入组件
     */
    private void renderAgeInputByType(int ageType) {
        // All three are hidden first, so exactly one input (the one picked by the switch) stays
        // visible, even when the type changes on retry.
        setViewVisibility(mDatePickerView, View.GONE);
        setViewVisibility(mAgeScopeView, View.GONE);
        setViewVisibility(mAgeSeekBarView, View.GONE);
        switch (ageType) {
            case AgeAgreement.TYPE_AGE_SCOPE:
                setViewVisibility(mAgeScopeView, View.VISIBLE);
                break;
            case AgeAgreement.TYPE_SEEKBAR:
                setViewVisibility(mAgeSeekBarView, View.VISIBLE);
                break;
            default:
                setViewVisibility(mDatePickerView, View.VISIBLE);
                break;
        }
    }

    /**
     * Views bound by id may be absent in a layout, so a null view is skipped instead of failing.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * description：年龄认证失败重新输入时，重置当前年龄输入组件的选择状态
     */
    private void refreshAgeInputUI() {
        if (mDatePickerView != null) {
            // Clearing each input first means a retry starts from an empty selection, not from the
            // age that failed.
            mDatePickerView.setDate(null);
        }
        if (mAgeScopeView != null) {
            mAgeScopeView.resetSelectedAgeScope();
        }
        if (mAgeSeekBarView != null) {
            mAgeSeekBarView.setCurrentValue(0);
        }
        // The scope list and the visible input are rebuilt after the reset, because a retry can
        // replace the list and change the age type.
        initAgeScope();
        renderAgeInputByType(getPayAgeType());
    }

    /**
     * description：刷新和国家相关的收集年龄页元素
     */
    private void refreshCountryDependentUI() {
        initPayLimitCard();
        initPayLimitContent();
    }

    /**
     * description：按当前输入方式判断确认按钮是否可用
     */
    private void updateConfirmState() {
        // A fresh delegate for the current type is built each time, so a type change from a retry
        // is picked up at once.
        FragmentAgreementRegisterBase.AgeInputDelegate ageInputDelegate = createAgeInputDelegate();
        boolean enable = ageInputDelegate != null && ageInputDelegate.isAvailable() && ageInputDelegate.isValid();
        mConfirmBtn.setEnabled(enable);
    }

    /**
     * description：根据后端返回的年龄认证类型，创建对应的年龄输入代理
     */
    private FragmentAgreementRegisterBase.AgeInputDelegate createAgeInputDelegate() {
        // Must use the same type-to-input mapping as renderAgeInputByType, or the check would read
        // a hidden view.
        switch (getPayAgeType()) {
            case AgeAgreement.TYPE_AGE_SCOPE:
                return new FragmentAgreementRegisterBase.KidAgeScopeDelegate(mAgeScopeView);
            case AgeAgreement.TYPE_SEEKBAR:
                return new FragmentAgreementRegisterBase.SeekBarAgeDelegate(mAgeSeekBarView);
            default:
                return new FragmentAgreementRegisterBase.BirthdayAgeDelegate(mDatePickerView);
        }
    }

    private void initPayLimitCard() {
        if (mPayLimitCardView == null) {
            return;
        }
        LogUtils.log("initPayLimitCard isJapanCountry = " + isJapanCountry() + ", hasPayPolicyContent = " + hasPayPolicyContent());
        // The card shows when the server sent policy text or the country is JP or BR; for any
        // other country without policy text it stays hidden, though its content is still filled
        // in.
        mPayLimitCardView.setVisibility(hasPayPolicyContent() || isJapanCountry() || isBrazilCountry() ? View.VISIBLE : View.GONE);
    }

    private void initPayLimitContent() {
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        String payPolicyContent = agePayData == null ? null : agePayData.getPayPolicyContent();
        // Server policy text wins: it replaces the hint, and the three rows and footer are hidden.
        if (!TextUtils.isEmpty(payPolicyContent)) {
            if (mPayHintView != null) {
                mPayHintView.setText(payPolicyContent);
            }
            setPayLimitExtraViewsVisibility(View.GONE);
            return;
        }
        if (mPayHintView != null) {
            // With no server text, the hint comes from resources, with a separate key for BR.
            mPayHintView.setText(ResourceUtils.getString(mActivity, getPayHintResKey()));
        }
        // BR shows only the hint, without rows or footer.
        if (isBrazilCountry()) {
            setPayLimitExtraViewsVisibility(View.GONE);
            return;
        }
        setPayLimitExtraViewsVisibility(View.VISIBLE);
        // The three rows and footer show for all other countries, so this path covers JP and, with
        // the card hidden, the rest.
        bindPayLimitRow("global_lib_agreement_pay_row_one", mPayRowOneLeftView, mPayRowOneRightView);
        bindPayLimitRow("global_lib_agreement_pay_row_two", mPayRowTwoLeftView, mPayRowTwoRightView);
        bindPayLimitRow("global_lib_agreement_pay_row_three", mPayRowThresLeftView, mPayRowThresRightView);
    }

    /**
     * description：按 "__" 拆分文案资源内容，左侧展示前半部分，右侧展示后半部分
     */
    private void bindPayLimitRow(String payLimitRowKey, TextView leftView, TextView rightView) {
        String rowText = ResourceUtils.getString(mActivity, payLimitRowKey);
        // The limit of 2 splits only at the first "__": "A__B" gives "A" and "B", and "A__B__C"
        // gives "A" and "B__C".
        String[] textArray = rowText.split("__", 2);
        leftView.setText(textArray[0]);
        rightView.setText(textArray[1]);
    }

    private boolean hasPayPolicyContent() {
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        return agePayData != null && !TextUtils.isEmpty(agePayData.getPayPolicyContent());
    }

    private String getPayHintResKey() {
        // The hot-text binding uses the same key, so the country at the time of the call also
        // picks the hint resource there.
        return isBrazilCountry() ? "global_lib_agreement_pay_hint_br" : "global_lib_agreement_pay_hint";
    }

    private boolean isJapanCountry() {
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        // The compare ignores case, so "jp" counts as Japan; a null country code is never JP.
        return agePayData != null && "JP".equalsIgnoreCase(agePayData.getCountryCode());
    }

    private boolean isBrazilCountry() {
        CreateOrderBean.CollectPayAge agePayData = getCollectPayAge();
        return agePayData != null && "BR".equalsIgnoreCase(agePayData.getCountryCode());
    }

    private void setPayLimitExtraViewsVisibility(int visibility) {
        setViewVisibility(mPayRowOneLeftView, visibility);
        setViewVisibility(mPayRowOneRightView, visibility);
        setViewVisibility(mPayRowTwoLeftView, visibility);
        setViewVisibility(mPayRowTwoRightView, visibility);
        setViewVisibility(mPayRowThresLeftView, visibility);
        setViewVisibility(mPayRowThresRightView, visibility);
        // The footer goes with the rows, so it shows only in the row layout.
        setViewVisibility(mPayFootView, visibility);
    }

    private void initConfirm() {
        mConfirmBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                // A click always goes through the full check in submitAge, even though the button
                // is already disabled for bad input.
                submitAge();
            }
        });
    }

    /**
     * description：本地校验年龄输入，通过则弹出确认弹窗，否则提示重新输入
     */
    private void submitAge() {
        FragmentAgreementRegisterBase.AgeInputDelegate ageInputDelegate = createAgeInputDelegate();
        // The check is made again at click time because it decides between the invalid-age dialog
        // and the confirm dialog.
        if (!ageInputDelegate.isAvailable() || !ageInputDelegate.isValid()) {
            showAgeInvalidDialog();
            return;
        }
        showAgeConfirmDialog(ageInputDelegate);
    }

    /**
     * description：年龄输入不合法时的提示弹窗
     */
    private void showAgeInvalidDialog() {
        new GlobalAlertDialog.Builder(mActivity)
                .setMessage(ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age"))
                .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"), null)
                .build()
                .show();
    }

    /**
     * description：展示确认弹窗，高亮年龄文案，用户点击确认按钮后再上报给后端
     */
    private void showAgeConfirmDialog(FragmentAgreementRegisterBase.AgeInputDelegate ageInputDelegate) {
        CreateOrderBean.CollectPayAge agePayData = mCreateOrderBean == null ? null : mCreateOrderBean.getNeedCollectPayAge();
        // The age text comes from the delegate for the current type and is the same text placed
        // into the confirm message.
        String age = ageInputDelegate.getAge();
        String confirmContent = agePayData == null ? null : agePayData.getConfirmAgeContent();
        LogUtils.d(TAG + " showAgeConfirmDialog ageText:" + confirmContent);
        SpannableString highlightMessage = null;
        if (!TextUtils.isEmpty(confirmContent)) {
            // Every "*" is replaced with the age, but only the first is highlighted.
            String content = confirmContent.replace("*", age);
            highlightMessage = new SpannableString(content);
            // The age put in place of the first "*" is highlighted; it starts where that "*" stood,
            // so digits earlier in the text are not. For example, "Confirm *" with age "12"
            // becomes "Confirm 12", which gives start 8 and end 10.
            int start = confirmContent.indexOf("*");
            int end = start + age.length();
            // A negative start means the text has no "*", and the message is then shown without a
            // highlight.
            if (start >= 0) {
                highlightMessage.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlightMessage.setSpan(new ForegroundColorSpan(ColorResourceUtils
                                .getColor(mActivity, "global_common_red_primary")), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        String title = agePayData == null ? null : agePayData.getConfirmAgeTitle();
        // The parameters are read from the delegate only when OK is pressed; Cancel just closes
        // the dialog and keeps the page as it was.
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"), v -> submitAgeToServer(ageInputDelegate.getParams()))
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (highlightMessage != null) {
            builder.setMessage(highlightMessage);
        } else {
            // Without server confirm text, the generic correct-age message is shown instead.
            builder.setMessage(ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age"));
        }
        builder.build().show();
    }

    /**
     * description：用户在弹窗点击确认按钮后，将年龄参数通过接口上报给后端
     */
    private void submitAgeToServer(Map<String, String> ageParams) {
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        // With no logged-in user, the update cannot be sent, so a prompt is shown and the page
        // stays open.
        if (userInfo == null) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The delegate's parameters are copied into a new map, so adding the operation flag never
        // changes the delegate's own map.
        if (ageParams != null) {
            params.putAll(ageParams);
        }
        // This page always sends operation "2" with the age parameters.
        params.put("optionalOperation", "2");
        UserAgeApi.updateKidAge(mActivity, userInfo.getUid(), userInfo.getToken(), "", params,
                new ApiResponseObserver<KidUpdateAge>(mActivity) {

                    @Override
                    protected void onError(int errCode, String errMsg) {
                        LogUtils.d("---UIObserver---   kidUpdateAge fail: code:" + errCode + "  errorMsg:" + errMsg);
                        // Only network errors show a prompt here; other error codes are only
                        // logged by this method.
                        if (errCode == ResponseObserver.NETWORK_ERROR) {
                            ToastUtils.show(ResourceUtils.getString(FragmentAgreementPay.this.mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }

                    @Override
                    protected String setTag() {
                        return FragmentAgreementPay.this.mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(KidUpdateAge data) {
                        // An empty reply is treated as an error and the user stays on the page.
                        if (data == null) {
                            ToastUtils.show(ResourceUtils.getString(FragmentAgreementPay.this.mActivity, "global_lib_warm_prompt_hint"));
                            return;
                        }
                        // The verifier decides the outcome from the reply; each callback either
                        // closes the page or keeps it open for another try.
                        mAgeVerifier.verify(FragmentAgreementPay.this.mActivity, data, new AgeVerifier.AgeVerifyCallback() {
                            @Override
                            public void onVerified() {
                                // The page is closed before the payment is completed.
                                goBack();
                                PaymentFacade.complete();
                            }

                            @Override
                            public void onError() {
                                ToastUtils.show(ResourceUtils.getString(FragmentAgreementPay.this.mActivity, "global_lib_warm_prompt_hint"));
                            }

                            @Override
                            public void onCancelPay() {
                                // The verifier can ask to cancel the payment, which ends it the
                                // same way the close button does.
                                cancelAndClose();
                            }

                            @Override
                            public void onVerifyFailed(AgeAuthenticityResult failedResult) {
                                showAgeAuthenticityFailDialog(failedResult);
                            }
                        });
                    }
                });
    }

    /**
     * description：取消支付并关闭当前页面
     */
    private void cancelAndClose() {
        // The payment is cancelled before the page closes; close, back, failure-dialog cancel,
        // verifier cancel and unsupported retry all come here.
        PaymentFacade.cancel();
        goBack();
    }

    /**
     * description：年龄校验失败后的弹窗
     * <p>
     * 取消按钮始终可见；仅当失败结果为空或允许重试时展示重试按钮，
     * 有失败标题/内容时使用，否则使用默认提示文案。
     *
     * @param failedResult 后端下发的失败结果，可能为 null
     */
    private void showAgeAuthenticityFailDialog(AgeAuthenticityResult failedResult) {
        // The country is synced as soon as the dialog opens, before the user chooses, so the new
        // country is stored even if the user later cancels.
        AgeRetryState retryState = AgeRetryState.parse(failedResult);
        syncCountryFromRetryState(retryState);
        String dialogTitle = failedResult == null ? null : failedResult.getAgeAuthenticityFailTitle();
        String dialogContent = failedResult == null ? null : failedResult.getAgeAuthenticityFailContent();
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), v -> cancelAndClose());
        // Retry shows when there is no failure reply at all, or when the reply allows it;
        // otherwise the only choice is to cancel the payment.
        if (failedResult == null || failedResult.canRetryAgeAuthenticity()) {
            builder.setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_retry"), v -> {
                // The retry click is recorded with source "2" before the page is rebuilt.
                RecordManager.getInstance().recordAgeAuthenticityRetryClick("2");
                retryAgeInput(retryState, failedResult);
            });
        }
        if (!TextUtils.isEmpty(dialogTitle)) {
            builder.setTitle(dialogTitle);
        }
        if (!TextUtils.isEmpty(dialogContent)) {
            builder.setMessage(dialogContent);
        } else {
            builder.setMessage(ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age"));
        }
        builder.build().show();
        // The show event is recorded only after the dialog is displayed.
        RecordManager.getInstance().recordAgeAuthenticityFailDialogShow();
    }

    /**
     * description：用户在失败弹窗点击重试后，输入类型不受支持时提示并关闭页面；
     * 否则同步失败结果中的年龄数据与输入类型，刷新页面让用户重新输入。
     */
    private void retryAgeInput(AgeRetryState retryState, AgeAuthenticityResult failedResult) {
        // A null retry state is let through; the sync steps below then return early and only the
        // inputs are reset.
        if (retryState != null && !retryState.isSupported()) {
            LogUtils.e(TAG + "unsupported pay age input type: " + retryState.getAgeType());
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            cancelAndClose();
            return;
        }
        // Order matters: texts and list are synced first, then the type, so refreshAgeInputUI
        // builds the new input from the new list; the country card follows; the button state comes
        // last, once the inputs are cleared.
        syncAgeInputDataFromResult(failedResult);
        syncAgeInputTypeFromRetryState(retryState);
        refreshAgeInputUI();
        refreshCountryDependentUI();
        updateConfirmState();
    }

    /**
     * description：用年龄认证失败响应覆盖年龄输入相关字段，保证重新校验链路沿用后端最新数据
     */
    private void syncAgeInputDataFromResult(AgeAuthenticityResult failedResult) {
        // Does nothing when there is no reply or no age data to update.
        if (failedResult == null || mCreateOrderBean == null || mCreateOrderBean.getNeedCollectPayAge() == null) {
            return;
        }
        CreateOrderBean.CollectPayAge collectPayAge = mCreateOrderBean.getNeedCollectPayAge();
        // Only non-empty fields overwrite, so an empty value in the reply keeps the text from the
        // order.
        if (!TextUtils.isEmpty(failedResult.getConfirmAgeTitle())) {
            collectPayAge.setConfirmAgeTitle(failedResult.getConfirmAgeTitle());
        }
        if (!TextUtils.isEmpty(failedResult.getConfirmAgeContent())) {
            collectPayAge.setConfirmAgeContent(failedResult.getConfirmAgeContent());
        }
        // An empty scope list keeps the old list, so the scope input never loses its options.
        if (failedResult.getAgeScopeList() != null && !failedResult.getAgeScopeList().isEmpty()) {
            collectPayAge.setAgeScopeList(failedResult.getAgeScopeList());
        }
        if (!TextUtils.isEmpty(failedResult.getPayPolicyContent())) {
            collectPayAge.setPayPolicyContent(failedResult.getPayPolicyContent());
        }
    }

    /**
     * description：重试状态中的年龄类型与当前不同时，同步到收集年龄数据
     */
    private void syncAgeInputTypeFromRetryState(AgeRetryState retryState) {
        if (retryState == null || mCreateOrderBean == null || mCreateOrderBean.getNeedCollectPayAge() == null) {
            return;
        }
        int ageType = retryState.getAgeType();
        CreateOrderBean.CollectPayAge collectPayAge = mCreateOrderBean.getNeedCollectPayAge();
        int oldAgeType = collectPayAge.getAgeType();
        // The stored type changes only when it differs; getPayAgeType still maps any type other
        // than 3 or 6 to the birthday picker.
        if (ageType != oldAgeType) {
            LogUtils.log(TAG + "ageType updated from age authenticity result: " + oldAgeType + " -> " + ageType);
            collectPayAge.setAgeType(ageType);
        }
    }

    /**
     * description：重试状态带国家码且与当前不同时，同步到收集年龄数据
     */
    private void syncCountryFromRetryState(AgeRetryState retryState) {
        // Without a country code in the retry state, the stored country is kept.
        if (retryState == null || !retryState.hasCountryCode() || mCreateOrderBean == null
                || mCreateOrderBean.getNeedCollectPayAge() == null) {
            return;
        }
        String countryCode = mCreateOrderBean.getNeedCollectPayAge().getCountryCode();
        String failureCountryCode = retryState.getCountryCode();
        // Called on the reply's code, so a null stored country always counts as different and gets
        // set; "br" against "BR" counts as the same and is left unchanged.
        if (!failureCountryCode.equalsIgnoreCase(countryCode)) {
            LogUtils.log(TAG + "countryCode updated from age authenticity result: " + countryCode + " -> " + failureCountryCode);
            mCreateOrderBean.getNeedCollectPayAge().setCountryCode(failureCountryCode);
        }
    }

    /**
     * description：从 Arguments 获取创建订单信息
     */
    private void initExtras() {
        // With no arguments, the order stays null and the page runs on all defaults.
        if (getArguments() == null) {
            return;
        }
        // Reads the order the caller stored under EXTRA_CREATE_ORDER_BEAN; it is null if none was
        // put there.
        mCreateOrderBean = getArguments().getParcelable(EXTRA_CREATE_ORDER_BEAN);
    }

    @Override
    protected List<BaseLanguageFragment.HotTextBinding> provideHotTextBindings() {
        // Each entry pairs a view with a resource key; the hint key follows the country at the
        // time this list is built.
        List<BaseLanguageFragment.HotTextBinding> bindings = new ArrayList<>();
        bindings.add(BaseLanguageFragment.HotTextBinding.text(mTitleAgreement, "global_lib_agreement_title"));
        bindings.add(BaseLanguageFragment.HotTextBinding.text(mConfirmBtn, "global_lib_continue_account"));
        bindings.add(BaseLanguageFragment.HotTextBinding.text(mPayHintView, getPayHintResKey()));
        bindings.add(BaseLanguageFragment.HotTextBinding.text(mPayFootView, "global_lib_agreement_pay_foot"));
        return bindings;
    }
}
