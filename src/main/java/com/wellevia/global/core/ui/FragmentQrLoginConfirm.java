/*
 * Shows the logged-in user's id and asks the user to confirm a login to the device that showed the
 * scanned code. The code comes in the "qr_result" argument, which FragmentQrRetryScan puts there
 * after the server has said the code exists. Confirming sends the user's uid, token and that code
 * to AccountApi.confirmQrLogin. On success it shows a toast and goes back; on an error it hands
 * the code and message to PlatformManager and keeps the screen open.
 */
package com.wellevia.global.core.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.PlatformManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Confirms the login that a scanned QR code ("qr_result") asks for: the device showing the code
 * is logged in as the user.
 */
public class FragmentQrLoginConfirm extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_uc_text", type = "id")
    TextView mText;
    @ViewMapping(str_ID = "global_uc_list", type = "id")
    LinearLayout mList;
    @ViewMapping(str_ID = "global_uc_button", type = "id")
    Button mConfirm;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The arguments and "qr_result" are read without a null check; this screen expects the
        // caller to always pass them.
        String qrCode = getArguments().getString("qr_result");
        // The user is read once when the view is built; the uid and token captured here are the
        // ones the confirm request sends.
        UserInfo user = SdkManager.getInstance().getUserInfo();
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_qr_login_item"), this::goBack);
        mText.setText(ResourceUtils.getString(mActivity, "global_uc_qr_confirm"));
        mText.setVisibility(TextView.VISIBLE);
        // A single row with the id label and the uid; the two nulls leave the row without any
        // extra value or action.
        UserCenterRows.add(mActivity, mList, ResourceUtils.getString(mActivity, "global_lib_create_hint_id") + " " + user.getUid(), null, null);
        mConfirm.setText(ResourceUtils.getString(mActivity, "global_uc_qr_login"));
        mConfirm.setVisibility(Button.VISIBLE);
        // Each tap sends a new request; the listener has no tap guard of its own.
        mConfirm.setOnClickListener(v -> AccountApi.confirmQrLogin(mActivity, user.getUid(), user.getToken(), qrCode,
                new BaseObserver<Object>(mActivity) {
                    @Override
                    protected void onSuccess(Object data) {
                        ToastUtils.show(ResourceUtils.getString(mActivity, "global_uc_qr_done"));
                        // Pops back to the screen below. FragmentQrRetryScan has already removed
                        // itself, so this skips the retry screen.
                        goBack();
                    }

                    @Override
                    protected void onError(int code, String message) {
                        PlatformManager.getInstance().onFail(code, message);
                    }

                    @Override
                    protected String setTag() {
                        // Uses this screen instance's string as the request tag, so the request is
                        // tied to this screen instance.
                        return FragmentQrLoginConfirm.this.toString();
                    }
                }));
    }
}
