/*
 * Creates a share code for the logged-in user and shows it in place of the hint. The flag for
 * whether any share code exists starts from the user center's argument and turns true after a
 * successful creation. Every way back goes through onBackPressed, which hands the user center a
 * copy of these arguments with the refresh flag and the current share-code flag set.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.bean.ShareCodeInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.PlatformManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Makes a share code of the account and shows it. Going back has the user center redraw (with
 * the share codes' manager once one was made).
 */
public class FragmentShareCodeCreate extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_uc_text", type = "id")
    TextView mText;
    @ViewMapping(str_ID = "global_uc_button", type = "id")
    Button mCreate;

    /**
     * Handed back to the user center on leaving; once true it never turns false here.
     */
    private boolean mHasShareCodes;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitData() {
        // Missing arguments or a missing key both count as no share code.
        mHasShareCodes = getArguments() != null && getArguments().getBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The title's back arrow goes through onBackPressed rather than goBack, so the result
        // bundle is also sent that way.
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_share_create"), this::onBackPressed);
        mText.setText(ResourceUtils.getString(mActivity, "global_uc_share_code_hint"));
        mText.setVisibility(TextView.VISIBLE);
        mCreate.setText(ResourceUtils.getString(mActivity, "global_lib_create_ensure"));
        mCreate.setVisibility(Button.VISIBLE);
        mCreate.setOnClickListener(v -> {
            // The user is read at tap time, so the request uses whatever uid and token are current
            // then.
            UserInfo user = SdkManager.getInstance().getUserInfo();
            AccountApi.createShareCode(mActivity, user.getUid(), user.getToken(), new BaseObserver<ShareCodeInfo>(mActivity) {
                @Override
                protected void onSuccess(ShareCodeInfo code) {
                    // Hiding the button after success allows one creation per visit; the code
                    // replaces the hint text.
                    mHasShareCodes = true;
                    mText.setText(code.getShareCode());
                    mCreate.setVisibility(Button.GONE);
                }

                @Override
                protected void onError(int code, String message) {
                    // On failure the button stays visible and the flag unchanged, so the user can
                    // try again.
                    PlatformManager.getInstance().onFail(code, message);
                }

                @Override
                protected String setTag() {
                    return FragmentShareCodeCreate.this.toString();
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Copies these arguments, so the previous IS_EXIST_SHARE_CODE value is overwritten below,
        // not added twice.
        Bundle result = getPreviousBundle();
        result.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
        result.putBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE, mHasShareCodes);
        // If this is the only screen in the back stack, goBack closes the activity and the result
        // is dropped.
        goBack(result);
    }
}
