/*
 * Shows the error text passed as "qr_scan_error" with a button that scans again through
 * QrScanHelper. A scanned code is checked with AccountApi.checkQrCodeExist. If the server answers
 * that it exists, this screen is popped and FragmentQrLoginConfirm is opened in its place with the
 * code added to a copy of these arguments. Otherwise the error text is replaced by a not-found
 * hint, so the user can scan again. Scan failures are only logged and a cancel does nothing, so
 * the screen stays as it was.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.PlatformManager;
import com.wellevia.global.core.platform.core.QrScanHelper;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Tells why the scanned code can't log in ("qr_scan_error") and scans again: a code the server
 * knows goes on to the confirmation in this screen's place, as from the user center.
 */
public class FragmentQrRetryScan extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_uc_text", type = "id")
    TextView mText;
    @ViewMapping(str_ID = "global_uc_button", type = "id")
    Button mScan;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_qr_login_item"), this::goBack);
        // With no arguments the text is empty; a missing key gives null, which also shows nothing.
        mText.setText(getArguments() == null ? "" : getArguments().getString("qr_scan_error"));
        mText.setVisibility(TextView.VISIBLE);
        mScan.setText(ResourceUtils.getString(mActivity, "global_uc_qr_scan_again"));
        mScan.setVisibility(Button.VISIBLE);
        mScan.setOnClickListener(v -> QrScanHelper.startScan(mActivity, new IGlobalSdkAPICallback.IQrScanResultCallback() {
            @Override
            public void onFail(int code, String message) {
                // A failed scan is only logged; the user sees no change and can tap again.
                LogUtils.e("FragmentQrRetryScan scan failed " + code + " " + message);
            }

            @Override
            public void onSuccess(String qrCode) {
                check(qrCode);
            }

            @Override
            public void cancel() {
            }
        }));
    }

    /**
     * Asks the server whether the scanned code exists and chooses the next step from its answer.
     */
    private void check(String qrCode) {
        AccountApi.checkQrCodeExist(mActivity, qrCode, new BaseObserver<GuestCodeExist>(mActivity) {
            @Override
            protected void onSuccess(GuestCodeExist result) {
                // Only the value 1 counts as found; 0 or any other value shows the not-found hint
                // on this same screen.
                if (result.getExist() == 1) {
                    // This is a copy of this screen's arguments, so the confirmation also receives
                    // "qr_scan_error" and anything else passed here.
                    Bundle bundle = getPreviousBundle();
                    bundle.putString("qr_result", qrCode);
                    // The confirmation takes this screen's place, so it goes back to the grid.
                    getParentFragmentManager().popBackStack();
                    // popBackStack only queues the pop, so this fragment is still attached and
                    // getId still names the container. The queued pop runs first and the replace
                    // second, leaving the confirmation directly above the screen that opened this
                    // one.
                    switchFragment(FragmentQrLoginConfirm.class, bundle);
                } else {
                    mText.setText(ResourceUtils.getString(mActivity, "global_lib_qr_code_no_exist_tip"));
                }
            }

            @Override
            protected void onError(int code, String message) {
                // Server errors go to PlatformManager and leave the current text unchanged.
                PlatformManager.getInstance().onFail(code, message);
            }

            @Override
            protected String setTag() {
                return FragmentQrRetryScan.this.toString();
            }
        });
    }
}
