/*
 * Shows a confirmation screen where the user must type a keyword before the app either creates a
 * new guest account or deletes the current account. onInitData reads the mode from the fragment
 * arguments. renderMode then sets the mode's texts. A tap on ensure checks the keyword and then
 * calls either the delete API or the recaptcha-verified guest creation. Both paths read the
 * current user from the SdkManager singleton. The isVerifyWithRecaptchaFinish flag stops a second
 * guest request from starting while one is still pending.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.internal.login.LoginSessionUtils;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentKeywordConfirm extends BaseLanguageFragment {

    /**
     * Bundle key holding ConfirmMode.getArgumentValue(); createArguments writes it and onInitData
     * reads it back.
     */
    public static final String ARG_CONFIRM_MODE = "arg_confirm_mode";


    /**
     * Fallback recovery-day count, used by initResourcesView only when SdkManager returns an empty
     * value.
     */
    public String maxUserRecoverDays = "7";
    private static final String TAG = "---FragmentKeywordConfirm---";
    @ViewMapping(str_ID = "global_create_title", type = "id")
    private TextView mCreateTitle;

    @ViewMapping(str_ID = "global_create_input", type = "id")
    private EditText mInputView;

    @ViewMapping(str_ID = "global_create_ensure", type = "id")
    private TextView mEnsureView;

    @ViewMapping(str_ID = "global_create_cancel", type = "id")
    private TextView mCancelView;

    @ViewMapping(str_ID = "global_ensure_title", type = "id")
    private TextView mTitle;

    /**
     * Default mode, kept when the fragment has no arguments at all.
     */
    private ConfirmMode confirmMode = ConfirmMode.CREATE_NEW_GUEST;

    /**
     * True while no guest-creation request is in flight. It goes false when a request starts and
     * back to true on error or when there is no token. It is not reset on success, because the
     * fragment finishes then.
     */
    private boolean isVerifyWithRecaptchaFinish = true;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // A bundle without the key gives null here, and fromArgument maps null to
            // CREATE_NEW_GUEST.
            confirmMode = ConfirmMode.fromArgument(getArguments().getString(ARG_CONFIRM_MODE));
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Only renderMode logs the "show create guest" record, and only in guest mode. Cancel and
        // ensure clicks are recorded from their own handlers.
        renderMode();
        bindListeners();
    }

    @Override
    protected List<BaseLanguageFragment.HotTextBinding> provideHotTextBindings() {
        List<BaseLanguageFragment.HotTextBinding> bindings = new ArrayList<>();
        bindings.add(BaseLanguageFragment.HotTextBinding.text(mTitle, "global_lib_tips"));
        return bindings;
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_create_ensure_view";
    }

    private void bindListeners() {
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelView();
            }
        });
        mEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnsureView();
            }
        });

        // The ensure button is enabled only while the input is non-empty
        bindButtonEnable(mEnsureView,
                texts -> confirmMode.canSubmit(texts[0].getText().toString()),
                mInputView);
    }

    private void initResourcesView(Context context) {
        if (confirmMode == ConfirmMode.DELETE_ACCOUNT) {
            // The SDK-provided value wins when it is non-empty. For example, "" falls back to "7",
            // while "30" is used as is.
            String maxDays = TextUtils.isEmpty(SdkManager.getInstance().getMaxUserRecoverDays()) ?
                    this.maxUserRecoverDays : SdkManager.getInstance().getMaxUserRecoverDays();
            String content = SdkManager.getInstance().getDeleteTipText();
            content = TextUtils.isEmpty(content) ? ResourceUtils.getString(context, "global_lib_delete_tip_text") :
                    content;
            // The tip text is treated as a format pattern, and the day count is passed for both of
            // its first two placeholders. With "%s ... %s" and maxDays "7", both spots read "7".
            String styleKeyword = String.format(content, maxDays, maxDays);
            mCreateTitle.setText(styleKeyword);

            mEnsureView.setText(ResourceUtils.getString(context, "global_lib_delete"));
            mInputView.setHint(ResourceUtils.getString(context, confirmMode.getInputHintResKey()));
        } else {
            mCreateTitle.setText(ResourceUtils.getString(context, "global_lib_create_title"));
            mEnsureView.setText(ResourceUtils.getString(context, "global_lib_create_ensure"));
            mInputView.setHint(ResourceUtils.getString(context, confirmMode.getInputHintResKey()));
        }
        mCancelView.setText(ResourceUtils.getString(context, "global_lib_create_cancel"));
    }

    /**
     * 点击取消的操作
     */
    private void onClickCancelView() {
        // The cancel event is only recorded for guest creation. Delete mode just goes back.
        if (confirmMode == ConfirmMode.CREATE_NEW_GUEST) {
            recordClickCancelCreateGuest();
        }
        onBackPressed();
    }

    /**
     * 点击确认的操作
     */
    private void onClickEnsureView() {
        // The keyword is compared case-insensitively but not trimmed. In delete mode "delete"
        // passes, while "DELETE " with a trailing space fails and shows the toast.
        if (!confirmMode.matchesConfirmKeyword(mInputView.getText().toString())) {
            ToastUtils.show(ResourceUtils.getString(mActivity, confirmMode.getInvalidKeywordToastResKey()));
            return;
        }

        if (confirmMode == ConfirmMode.DELETE_ACCOUNT) {
            performDeleteAccount();
            return;
        }

        // Ignores repeated taps while a recaptcha and guest request is still pending. They are
        // only logged.
        if (isVerifyWithRecaptchaFinish) {
            isVerifyWithRecaptchaFinish = false;
            goNewGuest();
        } else {
            LogUtils.e(TAG + " isVerifyWithRecaptchaFinish : " + isVerifyWithRecaptchaFinish);
        }
    }

    /**
     * Requires a logged-in user. Without one the tap does nothing visible.
     */
    private void performDeleteAccount() {
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        UserAgeApi.deleteUser(mActivity, userInfo.getUid(), userInfo.getToken(), DeviceUtil.getNdid(mActivity),
                new ApiResponseObserver<Object>(mActivity) {
            @Override
            protected void onError(int code, String errorMsg) {
                LogUtils.e("---UIObserver---    code : " + code + " errorMsg : " + errorMsg);
                // Only network failures are shown to the user. Any other error code is just
                // logged.
                if (code == ResponseObserver.NETWORK_ERROR) {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected void onSuccess(Object data) {
                LogUtils.d("---UIObserver---   delete user success");
                // On success the user is flagged deleted, the stored account for that uid is
                // removed, the login state is cleared, and any logout listener is told
                // "delete_user". Then the fragment closes.
                SdkManager.getInstance().setUserDeleted(true);
                AccountDbManager.getInstance().deleteByUid(userInfo.getUid());
                SdkManager.getInstance().clearLoginState();
                if (null != SdkManager.getInstance().getLogoutListener()) {
                    SdkManager.getInstance().getLogoutListener().onLogoutSuccess("delete_user");
                }
                finishSelf();
            }

            @Override
            protected String setTag() {
                return FragmentKeywordConfirm.this.toString();
            }
        });
    }

    private void goNewGuest() {
        // Without a user or token no request is sent, so the flag is restored here or later taps
        // would be ignored for good.
        if (SdkManager.getInstance().getUserInfo() == null ||
                TextUtils.isEmpty(SdkManager.getInstance().getUserInfo().getToken())) {
            isVerifyWithRecaptchaFinish = true;
            return;
        }

        RecaptchaManager.verifyWithRecaptcha(mActivity, SdkManager.getInstance().getUserInfo().getToken(),
                SdkManager.getInstance().getUserInfo().getUid(),
                true, new ApiResponseObserver<LoginBean>(mActivity) {

                    @Override
                    protected String setTag() {
                        return FragmentKeywordConfirm.this.toString();
                    }

                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        recordClickCreateGuest("success");
                        LogUtils.d(TAG + "newGuest onSuccess : " + loginBean.toString());
                        LoginSessionUtils.handleLoginSuccess(mActivity, loginBean);
                        finishSelf();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        recordClickCreateGuest("failed");
                        LogUtils.e(TAG + "newGuest onError : " + errorMsg);
                        if (code == ResponseObserver.NETWORK_ERROR) {
                            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                        }
                        // Re-enables the ensure action so the user can retry after a failed
                        // request.
                        isVerifyWithRecaptchaFinish = true;
                    }
                });
    }

    /**
     * All three record helpers skip silently when no user is logged in, because they need the uid.
     */
    private void recordClickCancelCreateGuest() {
        if (SdkManager.getInstance().getUserInfo() == null) {
            return;
        }
        RecordManager.getInstance().recordCancelCreateGuest("Guest", SdkManager.getInstance().getUserInfo().getUid());
    }

    private void recordClickCreateGuest(String ext) {
        if (SdkManager.getInstance().getUserInfo() == null) {
            return;
        }
        RecordManager.getInstance().recordClickCreateGuest("Guest", SdkManager.getInstance().getUserInfo().getUid(), ext);
    }

    private void recordShowCreateGuestView() {
        if (SdkManager.getInstance().getUserInfo() == null) {
            return;
        }
        RecordManager.getInstance().recordShowCreateGuest("Guest", SdkManager.getInstance().getUserInfo().getUid());
    }

    private void renderMode() {
        initResourcesView(mActivity);
        if (confirmMode == ConfirmMode.CREATE_NEW_GUEST) {
            recordShowCreateGuestView();
        }
    }

    /**
     * A null mode gives an empty bundle, which the fragment reads as CREATE_NEW_GUEST.
     */
    public static Bundle createArguments(ConfirmMode confirmMode) {
        Bundle args = new Bundle();
        if (confirmMode != null) {
            args.putString(ARG_CONFIRM_MODE, confirmMode.getArgumentValue());
        }
        return args;
    }

    /**
     * Each mode carries its bundle value, the keyword the user must type, and the string key used
     * for the input hint.
     */
    public enum ConfirmMode {
        CREATE_NEW_GUEST("create_new_guest", "OK", "global_lib_create_input_hint"),
        DELETE_ACCOUNT("delete_account", "DELETE", "global_lib_delete_input_hint");

        private final String argumentValue;
        private final String confirmKeyword;
        private final String inputHintResKey;

        ConfirmMode(String argumentValue, String confirmKeyword, String inputHintResKey) {
            this.argumentValue = argumentValue;
            this.confirmKeyword = confirmKeyword;
            this.inputHintResKey = inputHintResKey;
        }

        /**
         * This is a linear scan over the modes. A null or unknown value matches nothing, because
         * equals(null) is false, so it falls back to CREATE_NEW_GUEST.
         */
        public static ConfirmMode fromArgument(String value) {
            for (ConfirmMode mode : values()) {
                if (mode.argumentValue.equals(value)) {
                    return mode;
                }
            }
            return CREATE_NEW_GUEST;
        }

        /**
         * Only checks for non-empty input. Whether the text matches the keyword is left to
         * matchesConfirmKeyword on tap.
         */
        public boolean canSubmit(String input) {
            return !normalizeInput(input).isEmpty();
        }

        public String getArgumentValue() {
            return argumentValue;
        }

        public String getInputHintResKey() {
            return inputHintResKey;
        }

        /**
         * The invalid-keyword toast reuses the input hint key. In delete mode both resolve
         * "global_lib_delete_input_hint".
         */
        public String getInvalidKeywordToastResKey() {
            return inputHintResKey;
        }

        public boolean matchesConfirmKeyword(String input) {
            return confirmKeyword.equalsIgnoreCase(normalizeInput(input));
        }

        /**
         * Maps null to "" so that canSubmit and matchesConfirmKeyword never dereference null.
         * Other input is returned unchanged, whitespace included.
         */
        private static String normalizeInput(String input) {
            return input == null ? "" : input;
        }
    }
}
