/*
 * Pauses a pending pay until the user picks the store or the web pay page. Every way out of the
 * screen ends the pause: the two buttons resume the pay with a flag, and the close icon and the
 * back key cancel it. Each button pops this screen before it acts on PayOrchestrator. The three
 * texts are bound as hot texts, so a language change rewrites them.
 */
package com.wellevia.global.core.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.core.internal.payment.flow.PayOrchestrator;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The user's choice of where to pay (web pay switch 1): in the store or on the web pay page.
 * Closing it cancels the pay.
 */
public class FragmentPmtSelect extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_pmt_select_title", type = "id")
    TextView mTitle;

    @ViewMapping(str_ID = "global_pmt_select_close", type = "id")
    ImageView mClose;

    @ViewMapping(str_ID = "global_pmt_select_store", type = "id")
    Button mStoreButton;

    @ViewMapping(str_ID = "global_pmt_select_web", type = "id")
    Button mWebButton;

    @Override
    protected String getLayoutId() {
        return "global_fragment_pmt_select";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // SafeOnClickListener drops a tap within half a second of the last one and taps while the
        // activity is finishing, so a fast double tap cannot both cancel and resume.
        mClose.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                cancelAndClose();
            }
        });
        mStoreButton.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                // The screen is popped before the pay resumes; true resumes it in the store.
                goBack();
                PayOrchestrator.continuePendingPay(true);
            }
        });
        mWebButton.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                goBack();
                // False resumes the pay on the web page.
                PayOrchestrator.continuePendingPay(false);
            }
        });
    }

    /**
     * Overrides the base goBack, so the back key cancels the pay instead of leaving it paused.
     */
    @Override
    public void onBackPressed() {
        cancelAndClose();
    }

    /**
     * The pay is cancelled first, then the screen is popped; with no back stack, goBack closes the
     * activity instead.
     */
    private void cancelAndClose() {
        PayOrchestrator.cancelCurrentPay();
        goBack();
    }

    @Override
    protected List<HotTextBinding> provideHotTextBindings() {
        // The base class applies these in onInitView and again on each configuration change, after
        // the @ViewMapping fields are filled, so the views are never null here.
        return Arrays.asList(HotTextBinding.text(mTitle, "global_pmt_select_title"),
                HotTextBinding.text(mStoreButton, "global_pmt_select_store"),
                HotTextBinding.text(mWebButton, "global_pmt_select_web"));
    }
}
