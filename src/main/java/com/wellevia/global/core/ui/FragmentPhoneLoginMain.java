/*
 * Collects a phone number and country code and routes to the next step, for login or bind as set
 * by the fragment_phone_is_login argument. Next trims the number, and an empty number only shows a
 * toast. Bind mode goes straight to the verify-code screen; login mode first asks
 * AccountApi.checkPhonePwdExist whether a password is set, then opens the verify-code or password
 * screen. The country row opens FragmentPhoneCountry, and a non-empty country_code delivered to
 * onFragmentResult replaces the shown code. Back, from the nav bar or the system, leaves the
 * screen and reports a cancel to the login callback.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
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
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.SkinResUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * phone login/bind
 */
public class FragmentPhoneLoginMain extends BaseLanguageFragment {

    /**
     * Log prefix for the empty country code message in onFragmentResult.
     */
    private static final String TAG = "--FragmentPhoneLoginMain--";

    @ViewMapping(str_ID = "global_phone_login_main_layout", type = "id")
    View mRootLayout;

    @ViewMapping(str_ID = "global_nav_bar_phone_main", type = "id")
    SdkHeadTitleView mGlobalNavBarMainPhone;

    @ViewMapping(str_ID = "global_edit_phone_lppm", type = "id")
    EditText mGlobalPhoneExt;

    @ViewMapping(str_ID = "global_phone_login_cc", type = "id")
    TextView mGlobalTvCC;

    /**
     * Tappable country row that opens the country list.
     */
    @ViewMapping(str_ID = "global_view_country", type = "id")
    View mGlobalCountryView;

    @ViewMapping(str_ID = "global_btn_next", type = "id")
    Button mGlobalBtnNext;

    @ViewMapping(str_ID = "imageCc", type = "id")
    ImageView mImage;

    /**
     * True for login, false for bind. With no arguments bundle the field keeps its default of
     * false, so the screen runs in bind mode; with a bundle that lacks the key, it becomes true.
     */
    private boolean mIsLogin;

    /**
     * The values of getExist() in goLogin's password check.
     */
    public static final int RESULT_CODE_PWD_NO_EXIST = 0; // 手机号未设置密码
    public static final int RESULT_CODE_PWD_EXIST = 1;   // 手机号已设置密码

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsLogin = bundle.getBoolean("fragment_phone_is_login", true);
        }
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_pwd_main";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        staticResUpdate(mGlobalPhoneExt, "global_lib_phone_input_new_hint", true);
        staticResUpdate(mGlobalBtnNext, "global_lib_next");

        // If getting the default code throws, the exception is only logged and the country code
        // text stays as the layout set it.
        try {
            mGlobalTvCC.setText(SdkManager.getInstance().getDefaultCountryCode());
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }

        // Login mode gets the login title and the skin; bind mode gets only the bind title.
        if (mIsLogin) {
            mGlobalNavBarMainPhone.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_pwd_login"));
            skinReplace();
        } else {
            mGlobalNavBarMainPhone.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_bind"));
        }
        mGlobalNavBarMainPhone.setLeftVisibility(View.VISIBLE);
        initOnClickAction();
        recordOnViewOpen();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    @Override
    protected void onFragmentResult(Bundle resultData) {
        super.onFragmentResult(resultData);

        // Only a non-empty country_code replaces the shown code. A null bundle is ignored and an
        // empty code is logged.
        if (resultData != null) {
            String cc = resultData.getString("country_code");
            if (!TextUtils.isEmpty(cc)) {
                mGlobalTvCC.setText(cc);
            } else {
                LogUtils.d(TAG + "onFragmentResult countryCode is empty!");
            }
        }
    }

    private void initOnClickAction() {
        ////// 点击事件////////////
        mGlobalBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });

        mGlobalCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClickArea();

                // Opens FragmentPhoneCountry with the same bundle that getPreviousBundle()
                // returns.
                switchFragment(FragmentPhoneCountry.class, getPreviousBundle());
            }
        });

        ///// 自定义head view 点击回调
        mGlobalNavBarMainPhone.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // The nav back arrow and the system back button both go through
                // goBackAndCallCancel.
                goBackAndCallCancel();
            }

            @Override
            public void clickNavClose() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackAndCallCancel();
    }

    private void goBackAndCallCancel() {
        // Bind mode first shows a cancel hint toast. The screen is then left with goBack before
        // the login callback receives onLoginCancel.
        if (!mIsLogin) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_bind_cancel_hint"));
        }

        goBack();
        callCancel();
    }

    private void skinReplace() {
        // Login-mode skin for the background, phone hint, country code text, next button,
        // drop-down icon, back arrow and title. Only onInitView calls it, in login mode.
        mRootLayout.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_bg_img", "global_lib_fragment_bg_png"));        //背景颜色
        mGlobalPhoneExt.setHintTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_placeholder_color", "global_lib_primary_gray_text"));    //提示框
        mGlobalTvCC.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_area_color", "global_lib_primary_black_text"));              //国家码
        mGlobalBtnNext.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_next_color", "global_lib_primary_white"));                //下一步颜色
        mGlobalBtnNext.setBackground(SkinResUtils.getDrawable(mActivity, "global_lib_login_next_img", "global_lib_btn_normal_selector"));              //下一步背景
        mImage.setImageDrawable(SkinResUtils.getDrawable(mActivity, "global_lib_login_pull_img", "global_lib_icon_drop_down"));                   //下拉图标
        ImageView navBack = mRootLayout.findViewById(ResourceUtils.getViewId(mActivity, "global_head_nav_back"));
        TextView headTitle = mRootLayout.findViewById(ResourceUtils.getViewId(mActivity, "global_head_title"));
        navBack.setImageDrawable(SkinResUtils.getDrawable(mActivity, "global_lib_login_return_img", "global_lib_icon_arrow_left"));   //返回
        headTitle.setTextColor(SkinResUtils.getColor(mActivity, "global_lib_login_title_color", "global_lib_primary_black_text"));       //标题
    }

    private void callCancel() {
        // With no login callback set, cancelling only navigates back.
        if (SdkManager.getInstance().getLoginCallback() != null) {
            SdkManager.getInstance().getLoginCallback().onLoginCancel();
        }
    }

    private void onClickNext() {
        // The number is trimmed. The country code is read back from the label, whatever text it
        // holds, and is not checked for empty.
        final String phoneNumber = mGlobalPhoneExt.getText().toString().trim();

        final String countryCode = mGlobalTvCC.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_phone_num_empty_hint"));
        } else {
            if (mIsLogin) {
                goLogin(phoneNumber, countryCode);
            } else {
                goBind(phoneNumber, countryCode);
            }
        }
    }

    private void goLogin(final String phoneNumber, final String countryCode) {
        // The check sends the number and country code through CodingUtils.encode, while the bundle
        // passed on carries the raw values.
        AccountApi.checkPhonePwdExist(
                mActivity,
                CodingUtils.encode(phoneNumber),
                CodingUtils.encode(countryCode),
                new BaseObserver<PwdCheckResultBean>(mActivity) {

                    @Override
                    protected void onSuccess(PwdCheckResultBean response) {
                        String uid = SdkManager.getInstance().getUid();
                        // The next screen gets the arguments bundle plus country_code,
                        // phone_number and the mode flag, under the same key that onInitData
                        // reads.
                        Bundle bundle = getPreviousBundle();
                        bundle.putString("country_code", countryCode);
                        bundle.putString("phone_number", phoneNumber);
                        bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                        // The verify-code screen is chosen when no password is set or there is no
                        // uid, and this is checked before the password case: exist 1 with an empty
                        // uid still opens verify-code. Only exist 1 with a uid opens the password
                        // screen. Any other value is logged and leaves the user on this screen.
                        if (response.getExist() == RESULT_CODE_PWD_NO_EXIST || TextUtils.isEmpty(uid)) {
                            switchFragment(FragmentPhoneEmailVerifyCode.class, bundle);

                        } else if (response.getExist() == RESULT_CODE_PWD_EXIST) {
                            switchFragment(FragmentPhoneEmailPassword.class, bundle);

                        } else {
                            LogUtils.w("---UIObserver---   checkPhonePwdExist unexpected code = " + response.getExist());
                        }
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        LogUtils.e("checkPhonePwdExist error: code:" + code + "  errorMsg:" + errorMsg);
                        // Only network errors show a toast here; other codes are only logged.
                        if (code == ResponseObserver.NETWORK_ERROR) {
                            ToastUtils.show(ResourceUtils.getString(FragmentPhoneLoginMain.this.mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }

                    @Override
                    protected String setTag() {
                        // Tags the request with this fragment's toString().
                        return FragmentPhoneLoginMain.this.toString();
                    }
                });
    }

    private void goBind(String phoneNumber, String countryCode) {
        // Bind skips the password check and always goes to the verify-code screen, with the same
        // three keys as goLogin.
        Bundle bundle = getPreviousBundle();
        bundle.putString("country_code", countryCode);
        bundle.putString("phone_number", phoneNumber);
        bundle.putBoolean("fragment_phone_is_login", mIsLogin);
        switchFragment(FragmentPhoneEmailVerifyCode.class, bundle);
    }

    //region 点击按钮时埋点
    private void recordOnViewOpen() {
        // Each record method picks the login or bind variant of the event from mIsLogin.
        if (mIsLogin) {
            LoginRecordManager.getInstance().recordPhoneLoginViewOpen();
        } else {
            LoginRecordManager.getInstance().recordPhoneBindViewOpen();
        }
    }

    private void recordClickSend() {
        if (mIsLogin) {
            LoginRecordManager.getInstance().recordPhoneLoginClickSend();
        } else {
            LoginRecordManager.getInstance().recordPhoneBindClickSend();
        }
    }

    private void recordClickSure() {
        if (mIsLogin) {
            LoginRecordManager.getInstance().recordPhoneLoginClickSure();
        } else {
            LoginRecordManager.getInstance().recordPhoneBindClickSure();
        }
    }

    private void recordClickArea() {
        if (mIsLogin) {
            LoginRecordManager.getInstance().recordPhoneLoginClickArea();
        } else {
            LoginRecordManager.getInstance().recordPhoneBindClickArea();
        }
    }

    //endregion
}
