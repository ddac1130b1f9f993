/*
 * Runs the verification-code step for phone or email, in login or bind mode. On open it resumes
 * any send cooldown stored in VerifyCodeCache. The get-code button sends a code through
 * RecaptchaManager; on success, VCodeObserver starts a 60-second countdown, saves the send time
 * and disables the button until the timer's finish restores it. The submit button checks that a
 * code was typed, records the tap, then calls the login or bind API with a LoginObserver. Only one
 * CountDownTimer is kept in mCountTimer: starting a new one cancels the old one, and destroying
 * the fragment cancels it.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ClickUtils;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.SkinResUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.bridge.commom.Constant;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.manager.VerifyCodeCache;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;
import com.wellevia.global.core.utils.ViewStateUtils;

/**
 * Verify-code step shared by phone and email, for login or binding. verifyType == Constant.EMAIL selects the
 * email account, the email hint and the email APIs; any other value uses phone number plus country
 * code.
 */
public class FragmentPhoneEmailVerifyCode extends BasePhoneLoginOrBindFragment {

    /**
     * Log prefix; the error log in VCodeObserver appends "verifyType=" directly after it.
     */
    public static final String TAG = "--FragmentPhoneVerifyCode--";

    @ViewMapping(str_ID = "global_phone_verify_code_layout", type = "id")
    View mRootLayout;

    @ViewMapping(str_ID = "global_nav_bar_verify_code", type = "id")
    SdkHeadTitleView mGlobalNavBarVc;

    @ViewMapping(str_ID = "global_edit_verify_code", type = "id")
    EditText mGlobalVerifyCodeExt;

    /**
     * Get-code button. Its label, enabled state and styling are rewritten by initView,
     * countDownInit, the countdown ticks, restoreTimeView and VCodeObserver.
     */
    @ViewMapping(str_ID = "global_btn_get_vc", type = "id")
    Button mGlobalBtnGetVc;

    @ViewMapping(str_ID = "global_btn_vc_login", type = "id")
    Button mGlobalBtnVerifyCodeLogin;

    /**
     * The single live countdown, null until the first countdown starts. startCountDown replaces it
     * and onDestroy cancels it.
     */
    private CountDownTimer mCountTimer;

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_verify_code";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Order matters: initView sets the get-code label, and countDownInit runs last so that a
        // pending cooldown can override that label and disable the button.
        initView();
        initOnClickAction();
        countDownInit();
    }

    //region 初始化操作
    private void countDownInit() {
        // verifyType==8时，以email账号传countDownInit
        long leftTime = VerifyCodeCache.getRemainingTime(verifyType, verifyType == Constant.EMAIL ? emailAccount : phoneNumber);
        // The cache is keyed by verifyType and the account: the email for email, the phone number
        // otherwise, matching what VCodeObserver saves after a send. A remaining time of zero or
        // less leaves the button enabled with the label initView gave it. For example, 42000 ms
        // left restarts the timer at 42000 ms and disables the button.
        if (leftTime > 0) {
            // 剩余时间>0 立即开始倒计时且根据样式 设置是否可点击
            startCountDown(leftTime);
            mGlobalBtnGetVc.setText(ResourceUtils.getString(mActivity, "global_lib_retry_code"));
            ViewStateUtils.setViewEnabled(mActivity, mGlobalBtnGetVc, false);
        }

    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    private void initView() {
        // The same email-or-phone hint is reused as the toast when the code field is submitted
        // empty.
        mGlobalVerifyCodeExt.setHint(ResourceUtils.getString(mActivity, verifyType == Constant.EMAIL
                ? "global_lib_email_verify_code_hint"
                : "global_lib_phone_verify_code_hint"));
        // 标题栏
        setTitleView(mGlobalNavBarVc);

        // Login mode applies the skin and restyles the get-code button. Bind mode keeps the
        // default styling and relabels the submit button as bind. Both modes start with the same
        // get-code label.
        if (mIsLogin) {
            skinReplace();
            mGlobalBtnGetVc.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_again_img", "global_lib_btn_white_selector"));           //按钮背景
            mGlobalBtnGetVc.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_again_color", "global_lib_primary_orange_tx"));                    //字体颜色

            mGlobalBtnGetVc.setText(ResourceUtils.getString(mActivity, "global_lib_phone_get_sms"));
        } else {
            mGlobalBtnVerifyCodeLogin.setText(ResourceUtils.getString(mActivity, "global_lib_phone_bind_text"));
            mGlobalBtnGetVc.setText(ResourceUtils.getString(mActivity, "global_lib_phone_get_sms"));
        }
    }


    /**
     * 验证码登录按钮/绑定按钮 点击事件
     */
    private void initOnClickAction() {
        mGlobalBtnGetVc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetSms();
            }
        });

        mGlobalBtnVerifyCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so a code made only of spaces counts as empty
                // and shows the hint toast without sending any request.
                String inputVerifyCode = mGlobalVerifyCodeExt.getText().toString().trim();
                if (TextUtils.isEmpty(inputVerifyCode)) {
                    ToastUtils.show(ResourceUtils.getString(mActivity, verifyType == Constant.EMAIL
                            ? "global_lib_email_verify_code_hint"
                            : "global_lib_phone_verify_code_hint"));

                } else {
                    // The tap is recorded before the request is sent, so it is logged whatever the
                    // result.
                    recordClickSure();

                    if (mIsLogin) {
                        vcLogin(inputVerifyCode);
                    } else {
                        vcBind(inputVerifyCode);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks after destruction; the tick and finish callbacks also skip view updates
        // once getActivity() is null.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }
    //endregion

    //region 获取验证码

    private void clickGetSms() {
        // A tap that ClickUtils reports as fast for this key is dropped, with no send and no
        // record.
        if (!ClickUtils.isFastClick("clickGetSms")) {


            if (verifyType == Constant.EMAIL) {
                // Email sends use emailAccount; phone sends use phoneNumber and countryCode. Both
                // report back to a new VCodeObserver.
                RecaptchaManager.sendEmailVerifyCode(
                        mActivity,
                        "",
                        "",
                        emailAccount,
                        true,
                        new FragmentPhoneEmailVerifyCode.VCodeObserver(mActivity)
                );
            } else {
                RecaptchaManager.sendPhoneVerifyCode(
                        mActivity,
                        phoneNumber,
                        countryCode,
                        true,
                        new FragmentPhoneEmailVerifyCode.VCodeObserver(mActivity)
                );
            }

            // Recorded right after the send call rather than in VCodeObserver, so failed sends are
            // counted too.
            recordSendBtnOnClick();
        }

    }

    private void recordSendBtnOnClick() {


        // Only email sends are recorded; phone sends return here. The login event carries no uid,
        // and the bind event is skipped when there is no current user.
        if (verifyType != Constant.EMAIL) {
            return;
        }

        if (mIsLogin) {
            //邮箱登录时的发送按钮点击
            LoginRecordManager.getInstance().recordEvent("clickSendButtonOnEmailLoginView", (String) null);
        } else {
            //邮箱绑定时的发送按钮点击
            UserInfo userInfo = SdkManager.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }
            LoginRecordManager.getInstance().recordEvent("clickSendButtonOnEmailBindingView", userInfo.getUid());
        }
    }

    /**
     * Handles the reply to a send-code request. Success starts the cooldown and saves the send
     * time; errors are logged, with a toast only for network errors.
     */
    class VCodeObserver extends BaseObserver<Object> {

        protected VCodeObserver(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(Object o) {
            ToastUtils.show(ResourceUtils.getString(FragmentPhoneEmailVerifyCode.this.mActivity, "global_lib_phone_sms_send_success"));
            // A 60000 ms cooldown. The send time is saved per type and account, the same key
            // countDownInit reads back through getRemainingTime.
            startCountDown(60000L);
            String account = verifyType == Constant.EMAIL ? emailAccount : phoneNumber;
            VerifyCodeCache.saveSendTime(verifyType, account);
            ViewStateUtils.setViewEnabled(FragmentPhoneEmailVerifyCode.this.mActivity, mGlobalBtnGetVc, false);
        }

        @Override
        protected void onError(int code, String errorMsg) {
            LogUtils.w(FragmentPhoneEmailVerifyCode.TAG + "verifyType=" + verifyType
                    + " clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);

            // Other error codes get no toast from this method.
            if (code == ResponseObserver.NETWORK_ERROR) {
                ToastUtils.show(ResourceUtils.getString(FragmentPhoneEmailVerifyCode.this.mActivity, "global_lib_phone_sms_send_error"));
            }
        }

        @Override
        protected String setTag() {
            // Tags the request with this fragment instance's toString().
            return FragmentPhoneEmailVerifyCode.this.toString();
        }
    }

    /*
     * 重新设置时间
     */
    private void restoreTimeView() {
        // Called when the countdown ends. Restores the mode's button styling and enables the button
        // again.
        mGlobalBtnGetVc.setText(ResourceUtils.getString(mActivity, "global_lib_retry_code"));

        // Login mode re-reads the skinned button resources; bind mode loads the plain white
        // selector and orange text by resource id.
        if (mIsLogin) {
            mGlobalBtnGetVc.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_again_img", "global_lib_btn_white_selector"));           //按钮背景
            mGlobalBtnGetVc.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_again_color", "global_lib_primary_orange_tx"));                    //字体颜色

        } else {
            mGlobalBtnGetVc.setBackground(SkinResUtils.getDrawableById(mActivity, ResourceUtils.getDrawableId(mActivity, "global_lib_btn_white_selector")));
            mGlobalBtnGetVc.setTextColor(SkinResUtils.getColorById(mActivity, ResourceUtils.getColorId(mActivity, "global_lib_primary_orange_tx")));
        }

        ViewStateUtils.setViewEnabled(mActivity, mGlobalBtnGetVc, true);
    }

    /**
     * Cancels any running timer first, so two timers never both rewrite the label.
     */
    private void startCountDown(long ms) {
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }

        mCountTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getActivity() != null) {
                    // Shows whole seconds left, rounded down: 45500 ms shows "45 s".
                    mGlobalBtnGetVc.setText((millisUntilFinished / 1000 + " s").toLowerCase());
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    restoreTimeView();
                }
            }
        };
        mCountTimer.start();
    }
    //endregion

    private void skinReplace() {
        // Login-mode skin for the background, code hint, submit button, back arrow and title. Only
        // initView calls it, when mIsLogin is true.
        mRootLayout.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_bg_img", "global_lib_fragment_bg_png"));   //背景颜色
        mGlobalVerifyCodeExt.setHintTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_placeholder_color", "global_lib_primary_gray_text"));//提示框
        mGlobalBtnVerifyCodeLogin.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_login_color", "global_lib_primary_white"));         //登录按钮颜色
        mGlobalBtnVerifyCodeLogin.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_login_img", "global_lib_btn_normal_selector"));

        // The back arrow and the title are looked up by resource name inside this fragment's root
        // layout.
        ImageView navBack = mRootLayout.findViewById(ResourceUtils.getViewId(mActivity, "global_head_nav_back"));
        TextView headTitle = mRootLayout.findViewById(ResourceUtils.getViewId(mActivity, "global_head_title"));
        navBack.setImageDrawable(SkinResUtils.getDrawable(mActivity, "global_lib_login_return_img", "global_lib_icon_arrow_left"));      //返回
        headTitle.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_title_color", "global_lib_primary_black_text"));       //标题
    }

    //region 登录或绑定
    private void vcLogin(String vc) {
        // Email login sends the account and the code; phone login adds the country code. Both
        // results go to LoginObserver.
        if (verifyType == Constant.EMAIL) {
            AccountApi.loginByEmailCode(
                    mActivity,
                    emailAccount,
                    vc,
                    new LoginObserver(mActivity)
            );
        } else {
            AccountApi.loginByPhoneCode(
                    mActivity,
                    phoneNumber,
                    countryCode,
                    vc,
                    new LoginObserver(mActivity)
            );
        }
    }

    private void vcBind(String vc) {
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        // Binding needs the current user's uid and token; with no user info the tap does nothing
        // and shows no message.
        if (userInfo == null) {
            return;
        }
        if (verifyType == Constant.EMAIL) {
            // The email account is passed through CodingUtils.encode, while the phone number and
            // country code are passed as entered.
            AccountApi.bindEmail(mActivity, userInfo.getUid(), userInfo.getToken(), CodingUtils.encode(emailAccount), vc,
                    new LoginObserver(mActivity));
        } else {
            AccountApi.bindPhone(mActivity, userInfo.getUid(), userInfo.getToken(), phoneNumber, countryCode, vc,
                    new LoginObserver(mActivity));
        }
    }
    //endregion
}
