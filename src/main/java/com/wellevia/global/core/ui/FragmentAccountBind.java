/*
 * Rebuilds its rows from SdkManager's current user on every resume, after the user's bound
 * accounts, ending with a phone row whose button opens the phone screen. The back arrow and the
 * back key both go through onBackPressed.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.bridge.commom.Constant;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;

/**
 * The user's bound accounts, and the binds this SDK has screens for: a phone, bound on the phone
 * screen in bind mode. Shown again when that screen closes; going back has the user center
 * redraw.
 */
public class FragmentAccountBind extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_uc_list", type = "id")
    LinearLayout mList;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The title's back arrow calls this class's onBackPressed, so both ways out send the
        // refresh flag.
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_bind_account"), this::onBackPressed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because onResume runs again on every return to this screen, and the rows
        // would otherwise pile up.
        mList.removeAllViews();
        UserInfo user = SdkManager.getInstance().getUserInfo();
        // With no current user, only the phone row is added.
        if (user != null) {
            for (UserInfo.ThirdUser account : user.getThirdUsers()) {
                String type = ResourceUtils.getString(mActivity,
                        ConvertUtil.server2ClientBindName(Integer.parseInt(account.getThirdType())));
                UserCenterRows.add(mActivity, mList, type + " " + account.getUsername(), null, null);
            }
        }
        UserCenterRows.add(mActivity, mList,
                ResourceUtils.getString(mActivity, ConvertUtil.server2ClientBindName(Constant.PHONE)),
                ResourceUtils.getString(mActivity, "global_uc_bind"), v -> {
                    Bundle args = new Bundle();
                    // This key is read by the phone screen, and false selects its bind mode.
                    args.putBoolean("fragment_phone_is_login", false);
                    startActivity(ActivityPhone.getIntent(mActivity, FragmentPhoneLoginMain.class, args));
                });
    }

    @Override
    public void onBackPressed() {
        // Adds the refresh flag to the bundle from getPreviousBundle and passes that bundle back
        // through goBack.
        Bundle result = getPreviousBundle();
        result.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
        goBack(result);
    }
}
