/*
 * Lists the calling codes from a string array resource and returns the tapped one through goBack.
 * The back arrow returns with no result.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Picks a country calling code and hands it back as "country_code".
 */
public class FragmentPhoneCountry extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_phone_country", type = "id")
    SdkHeadTitleView mTitleView;

    @ViewMapping(str_ID = "global_list_country", type = "id")
    ListView mCountryList;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_country";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleView.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_country_title"));
        // The left arrow is made visible here; its clickNavBack leaves without a code.
        mTitleView.setLeftVisibility(View.VISIBLE);
        mTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {
            }
        });
        // The array is looked up by name, so the resources must define global_lib_country_codes as
        // an array. It is final so that the click lambda can read it.
        final String[] codes = getResources().getStringArray(
                ResourceUtils.getResourceId(mActivity, "global_lib_country_codes", "array"));
        // Each item uses the layout global_item_phone_country; this ArrayAdapter constructor needs
        // that layout's root to be a TextView.
        mCountryList.setAdapter(new ArrayAdapter<>(mActivity,
                ResourceUtils.getLayoutId(mActivity, "global_item_phone_country"), codes));
        mCountryList.setOnItemClickListener((parent, view, position, id) -> {
            Bundle result = new Bundle();
            // position indexes the same array the adapter shows, e.g. tapping the third row
            // returns codes[2].
            result.putString("country_code", codes[position]);
            goBack(result);
        });
    }
}
