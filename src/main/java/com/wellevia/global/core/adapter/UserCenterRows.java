/*
 * Static helpers that build the user center's sub-screens: add inflates one row into a list, and
 * title sets up a screen's head bar whose back arrow runs the given action.
 */
package com.wellevia.global.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;

/**
 * Fills the lists of the user center's screens with rows: a text and, where given, an action.
 */
public class UserCenterRows {

    /**
     * Adds a row; action (a text) and onAction may be null for a row without action.
     */
    public static void add(Activity activity, LinearLayout list, String text, String action,
                           View.OnClickListener onAction) {
        // Inflated against the list without attaching, so the list's layout parameters apply; the
        // row is then added as the last one.
        View row = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "global_item_uc_row"), list, false);
        ((TextView) row.findViewById(ResourceUtils.getViewId(activity, "global_uc_row_text"))).setText(text);
        // With no action text the button is left as the layout inflates it, and onAction is
        // ignored.
        if (action != null) {
            Button button = row.findViewById(ResourceUtils.getViewId(activity, "global_uc_row_action"));
            button.setText(action);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(onAction);
        }
        list.addView(row);
    }

    /**
     * A screen's title bar with its back arrow (and no close).
     */
    public static void title(SdkHeadTitleView title, String text, Runnable onBack) {
        title.setTitleText(text);
        title.setLeftVisibility(View.VISIBLE);
        title.setRightVisibility(View.GONE);
        title.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBack.run();
            }

            // Left empty because the close button is hidden above.
            @Override
            public void clickNavClose() {
            }
        });
    }
}
