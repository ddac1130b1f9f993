/*
 * Fills the shared list layout with SdkManager's replenishment entries, as plain rows built once.
 */
package com.wellevia.global.core.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * The replenishment list of the settings: the stores whose purchases can be delivered again.
 */
public class FragmentPayReplenishment extends BaseLanguageFragment {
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
        // Back returns with no result. The list is built in onInitView, not onResume, so it is not
        // rebuilt when the screen is shown again.
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity, "global_lib_center_replenishment_item"), this::goBack);
        for (String item : SdkManager.getInstance().getReplenishmentList()) {
            // The rows have no action text and no click handler; an empty list leaves only the
            // title.
            UserCenterRows.add(mActivity, mList, item, null, null);
        }
    }
}
