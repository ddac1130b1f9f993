/*
 * Guest-account password screen that loads the current user from SdkManager and shows one of two
 * forms. One form sets a first password and the other changes an existing one; which one appears
 * depends on the user's type and linked third-party users. initHeadTitle fixes viewType and hides
 * the unused form group, and the single confirm button then branches on that field and calls
 * AccountApi with passwords encrypted under the SDK public key. On success the form groups give
 * way to a finish group showing the uid and a partly masked password, and the finish button leaves
 * and hands the returned LoginBean to PlatformManager. Server failures go to
 * PlatformManager.onFail, while input failing the local check only raises a toast.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.base.utils.InputValidator;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.bridge.commom.Constant;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.PlatformManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

public class FragmentGuestPasswordReset extends BaseLanguageFragment {
    /**
     * Log prefix, evaluating to "--FragmentGuestPasswordReset--".
     */
    public static final String TAG = "--" + FragmentGuestPasswordReset.class.getSimpleName() + "--";
    @ViewMapping(str_ID = "global_guest_password_reset_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_img_password_first_invisible", type = "id")
    private ImageView mToggleFirstPassword;
    @ViewMapping(str_ID = "global_img_password_confirm_invisible", type = "id")
    private ImageView mToggleConfirmPassword;
    @ViewMapping(str_ID = "global_img_password_source_invisible", type = "id")
    private ImageView mToggleSourcePassword;
    @ViewMapping(str_ID = "global_img_password_new_invisible", type = "id")
    private ImageView mToggleNewPassword;
    @ViewMapping(str_ID = "global_img_password_reset_confirm_invisible", type = "id")
    private ImageView mToggleResetPassword;
    /**
     * Hidden in the layout until showFinishView makes it visible after a successful server call.
     */
    @ViewMapping(str_ID = "global_finish_group", type = "id")
    Group mFinishGroup;
    @ViewMapping(str_ID = "global_confirm", type = "id")
    Button mConfirm;
    /**
     * Fields for viewType 0 (setting a first password); hidden when viewType is 1 or after
     * success.
     */
    @ViewMapping(str_ID = "global_setting_group", type = "id")
    Group mSettingGroup;
    /**
     * Fields for viewType 1 (old password plus new pair); hidden when viewType is 0 or after
     * success.
     */
    @ViewMapping(str_ID = "global_reset_group", type = "id")
    Group mResetGroup;

    @ViewMapping(str_ID = "global_setting_uid", type = "id")
    TextView mSettingUid;
    @ViewMapping(str_ID = "global_setting_password", type = "id")
    EditText mSettingPassword;
    @ViewMapping(str_ID = "global_setting_confirm_password", type = "id")
    EditText mSettingConfirmPassword;

    @ViewMapping(str_ID = "global_reset_source_password", type = "id")
    EditText mResetSourcePassword;
    @ViewMapping(str_ID = "global_reset_new_password", type = "id")
    EditText mResetNewPassword;
    @ViewMapping(str_ID = "global_reset_confirm_password", type = "id")
    EditText mResetConfirmPassword;

    @ViewMapping(str_ID = "global_reset_finish_confirm", type = "id")
    Button mFinishConfirm;
    @ViewMapping(str_ID = "global_reset_finish_account", type = "id")
    TextView mFinishAccount;
    @ViewMapping(str_ID = "global_reset_finish_hint", type = "id")
    TextView mFinishHint;
    @ViewMapping(str_ID = "global_reset_finish_prompt", type = "id")
    TextView mFinishPrompt;
    /**
     * Loaded in onInitData and read by every later step for uid, token, type and third users.
     */
    private UserInfo mUserInfo;
    /**
     * Stays null until a set or reset call succeeds; the finish button passes whatever it holds to
     * PlatformManager.
     */
    private LoginBean mLoginData;
    /**
     * One flag per password field, tracking whether that field currently shows plain text; all
     * start masked.
     */
    private boolean isFirstPasswordVisible = false;
    private boolean isConfirmPasswordVisible = false;
    private boolean isSourcePasswordVisible = false;
    private boolean isNewPasswordVisible = false;
    private boolean isResetPasswordVisible = false;

    /**
     * 0 selects the set-password form and 1 the reset form; written only in initHeadTitle and read
     * by the confirm click handler.
     */
    private int viewType = 0;

    @Override
    protected String getLayoutId() {
        // The layout is named by resource string rather than an R id, matching how the rest of
        // this screen resolves resources through ResourceUtils.
        return "global_fragment_guest_password_reset";
    }

    @Override
    protected void onInitData() {
        // If no user is loaded, the screen logs and returns with the previous bundle instead of
        // rendering either form.
        mUserInfo = SdkManager.getInstance().getUserInfo();
        if (mUserInfo == null) {
            LogUtils.log(TAG + "userinfo is null, it's unexpected status");
            goBack(getPreviousBundle());
        }
    }

    @Override
    protected void onInitView() {
        // initHeadTitle reads mUserInfo, so onInitData must already have loaded it. It also fixes
        // viewType before initAction wires the confirm button. Without a user onInitData has
        // already gone back.
        super.onInitView();
        if (mUserInfo == null) {
            return;
        }
        initHeadTitle();
        staticTextResUpdate();
        initAction();
    }

    private void initAction() {
        // Each of the five toggles follows the same pattern: switch the paired field between
        // masked and visible password input, swap the eye icon, then flip its flag.
        mToggleFirstPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstPasswordVisible) {
                    mSettingPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mToggleFirstPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_invisible"));
                } else {
                    mSettingPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mToggleFirstPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_visible"));
                }
                isFirstPasswordVisible = !isFirstPasswordVisible;
                // Changing the input type can move the caret, so it is put back at the end of the
                // existing text.
                mSettingPassword.setSelection(mSettingPassword.getText().length());
            }
        });

        mToggleConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirmPasswordVisible) {
                    mSettingConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mToggleConfirmPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_invisible"));
                } else {
                    mSettingConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mToggleConfirmPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_visible"));
                }
                isConfirmPasswordVisible = !isConfirmPasswordVisible;
                mSettingConfirmPassword.setSelection(mSettingConfirmPassword.getText().length());
            }
        });

        mToggleSourcePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSourcePasswordVisible) {
                    mResetSourcePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mToggleSourcePassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_invisible"));
                } else {
                    mResetSourcePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mToggleSourcePassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_visible"));
                }
                isSourcePasswordVisible = !isSourcePasswordVisible;
                mResetSourcePassword.setSelection(mResetSourcePassword.getText().length());
            }
        });

        mToggleNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewPasswordVisible) {
                    mResetNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mToggleNewPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_invisible"));
                } else {
                    mResetNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mToggleNewPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_visible"));
                }
                isNewPasswordVisible = !isNewPasswordVisible;
                mResetNewPassword.setSelection(mResetNewPassword.getText().length());
            }
        });

        mToggleResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isResetPasswordVisible) {
                    mResetConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mToggleResetPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_invisible"));
                } else {
                    mResetConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mToggleResetPassword.setImageResource(ResourceUtils.getDrawableId(mActivity, "global_lib_pwd_visible"));
                }
                isResetPasswordVisible = !isResetPasswordVisible;
                mResetConfirmPassword.setSelection(mResetConfirmPassword.getText().length());
            }
        });

        mFinishConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen first, then reports the LoginBean saved by the last successful
                // set or reset call.
                goBack();
                PlatformManager.getInstance().onSuccess(mLoginData);
            }
        });

        mConfirm.setOnClickListener(v -> {
            // Set-password branch: only the two new entries are read, and the uid comes from the
            // loaded user.
            if (viewType == 0) {
                String password = mSettingPassword.getText().toString();
                String passwordConfirm = mSettingConfirmPassword.getText().toString();

                // Both entries must pass isValidPassword and be equal; otherwise nothing is sent
                // and only a toast appears.
                if (checkPassword(password, passwordConfirm)) {
                    // The plaintext never goes to AccountApi; it is encrypted with the SDK public
                    // key, and the uid and token identify the session.
                    AccountApi.setPassword(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), CodingUtils.encrypt(password,
                            SdkManager.getInstance().getPublicKey()), new BaseObserver<LoginBean>(mActivity) {
                        @Override
                        protected void onError(int code, String message) {
                            PlatformManager.getInstance().onFail(code, message);
                        }

                        @Override
                        protected String setTag() {
                            return FragmentGuestPasswordReset.this.mActivity.toString();
                        }

                        @Override
                        protected void onSuccess(LoginBean bean) {
                            // showFinishView gets the plaintext only to display it masked;
                            // mLoginData is stored for the later finish click.
                            showFinishView(password);
                            mLoginData = bean;
                        }
                    });
                } else {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_guest_login_password_invalid"));
                }

            } else if (viewType == 1) {
                // Reset branch: the new pair is validated, but the old password read below is only
                // encrypted, never checked locally.
                String newPassword = mResetNewPassword.getText().toString();
                String newPasswordConfirm = mResetConfirmPassword.getText().toString();

                String sourcePassword = mResetSourcePassword.getText().toString();
                if (checkPassword(newPassword, newPasswordConfirm)) {
                    // Argument order is new password first, then old password, each encrypted with
                    // the same public key.
                    AccountApi.resetPassword(mActivity, mUserInfo.getUid(),
                            mUserInfo.getToken(), CodingUtils.encrypt(newPassword,
                                    SdkManager.getInstance().getPublicKey()),
                            CodingUtils.encrypt(sourcePassword,
                                    SdkManager.getInstance().getPublicKey()),
                            new BaseObserver<LoginBean>(mActivity) {
                                @Override
                                protected String setTag() {
                                    return FragmentGuestPasswordReset.this.mActivity.toString();
                                }

                                @Override
                                protected void onSuccess(LoginBean bean) {
                                    showFinishView(newPassword);
                                    mLoginData = bean;
                                }

                                @Override
                                protected void onError(int code, String message) {
                                    // Reported as the set-password failure is.
                                    PlatformManager.getInstance().onFail(code, message);
                                }
                            });
                } else {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_guest_login_password_invalid"));
                }
            }
        });
    }

    private void initHeadTitle() {
        // The back arrow is shown while a form is on screen; showFinishView hides it again.
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });

        // Types are compared as strings, so the Constant values are converted with String.valueOf
        // before matching getType().
        if (mUserInfo.getType().equals(String.valueOf(Constant.GUEST))) {
            viewType = 0 ;
        } else if (mUserInfo.getType().equals(String.valueOf(Constant.GUEST_PASSWORD))) {
            viewType = 1;
        } else {
            // account of another type: look for a linked third-party user of type 26
            if (!mUserInfo.getThirdUsers().isEmpty()) {
                // The loop does not stop at the first match; any matching entry sets 1, and if
                // none match viewType keeps its earlier value, 0 from the field initializer.
                for (UserInfo.ThirdUser user : mUserInfo.getThirdUsers()) {
                    if (user.getThirdType().equals(String.valueOf(Constant.GUEST_PASSWORD))) {
                        viewType = 1;
                    }
                }
            } else {
                // Without linked third-party users an account of another type gets the
                // set-password form.
                viewType = 0;
            }
        }

        // Title and visible group follow viewType; only the set-password form fills in the uid
        // line.
        if (viewType == 0) {
            mTitle.setTitleText(ResourceUtils.getString(mActivity, "global_lib_setting_title"));
            mResetGroup.setVisibility(View.GONE);

            // The uid is inserted into the localized global_lib_setting_uid format string.
            mSettingUid.setText(String.format(ResourceUtils.getString(mActivity, "global_lib_setting_uid"),
                    mUserInfo.getUid()));
        } else if (viewType == 1) {
            mTitle.setTitleText(ResourceUtils.getString(mActivity, "global_lib_reset_title"));
            mSettingGroup.setVisibility(View.GONE);
        }
    }

    private boolean checkPassword(String password, String confirmPassword) {
        // Both strings must be valid and identical; for example "abc12345" with "abc12345" passes,
        // while "abc12345" with "abc12346" fails on equality.
        return isValidPassword(password) && isValidPassword(confirmPassword) && password.equals(confirmPassword);
    }

    private boolean isValidPassword(String password) {
        // A password must be non-empty, pass InputValidator.isAlphanumeric and be exactly 8
        // characters long: "abc12345" passes, "abc1234" (7 characters) fails.
        return !TextUtils.isEmpty(password)
                && InputValidator.isAlphanumeric(password) && password.length() == 8;
    }

    private void showFinishView(String password) {
        mTitle.setLeftVisibility(View.GONE);
        mFinishAccount.setText(String.format(ResourceUtils.getString(mActivity, "global_lib_finish_account"),
                mUserInfo.getUid(), password.replaceAll("^.{4}", "****")));
        mFinishGroup.setVisibility(View.VISIBLE);
        // With the confirm button gone, no further submit can be made from this screen.
        mConfirm.setVisibility(View.GONE);
        mSettingGroup.setVisibility(View.GONE);
        mResetGroup.setVisibility(View.GONE);
    }

    private void staticTextResUpdate() {
        // The five input fields use the overload with true and the two finish texts use the
        // two-argument form; all are set once here during onInitView.
        staticResUpdate(mSettingPassword, "global_lib_setting_password", true);
        staticResUpdate(mSettingConfirmPassword, "global_lib_setting_password_confirm", true);
        staticResUpdate(mResetSourcePassword, "global_lib_reset_password_old", true);
        staticResUpdate(mResetNewPassword, "global_lib_reset_password_new", true);
        staticResUpdate(mResetConfirmPassword, "global_lib_reset_password_confirm", true);
        staticResUpdate(mFinishHint, "global_lib_finish_hint");
        staticResUpdate(mFinishPrompt, "global_lib_finish_prompt");
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        //do nothing
    }
}
