/*
 * Shows the account passed in by the previous step and sends its password to the server.
 * BasePhoneLoginOrBindFragment reads the phone number, country code and mode from the arguments in
 * onInitData, before this view exists. The login button checks the input, records the tap and
 * calls AccountApi. LoginObserver then either finishes a login or refreshes a bound account,
 * depending on the mode.
 */
package com.wellevia.global.core.ui;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;

/**
 * Logs in with the password of a phone account that has one.
 */
public class FragmentPhoneEmailPassword extends BasePhoneLoginOrBindFragment {

    @ViewMapping(str_ID = "global_nav_bar_phone_password", type = "id")
    SdkHeadTitleView mTitleView;

    @ViewMapping(str_ID = "global_phone_password_account", type = "id")
    TextView mAccountView;

    @ViewMapping(str_ID = "global_edit_phone_password", type = "id")
    EditText mPasswordExt;

    @ViewMapping(str_ID = "global_btn_password_login", type = "id")
    Button mLoginBtn;

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_password";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Picks the login or bind title from mIsLogin and wires the bar's back arrow to goBack and
        // its close button to finishSelf.
        setTitleView(mTitleView);
        mTitleView.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_password_title"));
        // Joins the two values with one space, so country code "86" and number "1380000" show as
        // "86 1380000".
        mAccountView.setText(countryCode + " " + phoneNumber);
        mLoginBtn.setOnClickListener(v -> {
            String password = mPasswordExt.getText().toString();
            // Only a fully empty field is refused; a password of spaces passes and goes to the
            // server.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_phone_password_hint"));
                return;
            }
            // Recording the tap comes before the request, so every sent attempt is counted
            // whatever its outcome.
            recordClickSure();
            AccountApi.loginByPhonePassword(mActivity, phoneNumber, countryCode, password, new LoginObserver(mActivity));
        });
    }
}
