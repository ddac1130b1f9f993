/*
 * Only sets the title of the shared list layout; its back arrow calls goBack directly with no
 * result.
 */
package com.wellevia.global.core.ui;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * The user center's other settings: nothing in the SDK names what they hold, so the screen has
 * its title and returns.
 */
public class FragmentOtherSettings extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Uses goBack rather than onBackPressed, so leaving sends no refresh flag to the user
        // center.
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_other_settings"), this::goBack);
    }
}
