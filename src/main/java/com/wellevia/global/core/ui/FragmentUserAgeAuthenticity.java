/*
 * Shows the signed-in user's uid, country, age and age-verification status, and runs verification
 * from a button on that page. The status comes from the fragment arguments, or is fetched when
 * they hold none. A verify click either opens the age input fragment or fetches a verification URL
 * and opens it in a web view. When the web view redirects to the close URL, the verification
 * result is requested once; a pass refetches the status, and a fail shows a dialog that may offer
 * a retry. Each new status is written back into the arguments, and leaving the page hands it back
 * to the caller.
 */
package com.wellevia.global.core.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ColorResourceUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityUrlResult;
import com.wellevia.global.core.bean.user_privacy.UserAgeAuthenticityStatus;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.RedirectCloseInterceptor;
import com.wellevia.global.core.ui.webview.RunOnceRunnable;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心可选年龄认证首页（展示认证状态和年龄）。
 * 点击认证按钮时，按当前地区类型走年龄收集或直接打开后端返回的认证URL。
 */
public class FragmentUserAgeAuthenticity extends BaseLanguageFragment {

    /**
     * One key serves three bundles: the incoming arguments, the result bundle from the input
     * fragment, and the bundle handed back in goBackWithLatestStatus.
     */
    public static final String EXTRA_USER_AGE_AUTHENTICITY_STATUS = "extra_user_age_authenticity_status";
    /**
     * Boolean read from a fragment result. When it is true, the activate prompt counts as already
     * shown, so renderStatus will not open it again.
     */
    public static final String RESULT_SUPPRESS_ACTIVATE_PROMPT = "result_suppress_activate_prompt";

    /**
     * Supplies the uid and token for every request. onInitView closes the fragment when this is
     * null, so later methods use it without null checks.
     */
    private UserInfo mUserInfo;
    /**
     * Current status, shared by every render and flow method. It is set from the arguments, a
     * successful status request or a fragment result, and stays null until one of these provides
     * it.
     */
    private UserAgeAuthenticityStatus mUserAgeAuthenticityStatus;
    @ViewMapping(type ="id", str_ID ="global_user_age_auth_header")
    SdkHeadTitleView mHeaderView;

    @ViewMapping(type ="id", str_ID ="tv_age_auth_uid_label")
    TextView mUidLabelView;

    @ViewMapping(type ="id", str_ID = "tv_age_auth_uid")
    TextView mUidView;

    @ViewMapping(type ="id", str_ID ="tv_age_auth_country_label")
    TextView mCountryLabelView;

    @ViewMapping(type ="id", str_ID = "tv_age_auth_country")
    TextView mCountryView;

    @ViewMapping(type ="id", str_ID ="tv_age_auth_age_label")
    TextView mAgeLabelView;

    @ViewMapping(type ="id", str_ID = "tv_age_auth_age")
    TextView mAgeView;

    @ViewMapping(type ="id", str_ID = "tv_age_auth_status")
    TextView mStatusView;

    @ViewMapping(type ="id", str_ID = "btn_age_auth_verify")
    Button mVerifyButton;

    private static final String TAG = "---FragmentUserAgeAuthenticity---";
    /**
     * Operation value sent to the input fragment, the URL and result requests, and most record
     * calls.
     */
    private static final String OPTIONAL_OPERATION_PERSONAL_CENTER = "3";
    private static final String EMPTY_AGE_TEXT = "-";
    /**
     * Makes renderStatus show the activate prompt at most once per fragment instance.
     * onFragmentResult can set it before any prompt appears.
     */
    private boolean mHasShownActivatePrompt;

    @Override
    protected String getLayoutId() {
        return "global_fragment_user_age_authenticity";
    }

    @Override
    protected void onInitData() {
        mUserInfo = SdkManager.getInstance().getUserInfo();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument may be missing. The status then stays null and onInitView fetches it.
            mUserAgeAuthenticityStatus = bundle.getParcelable(EXTRA_USER_AGE_AUTHENTICITY_STATUS);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // With no user there is no uid or token to send. The fragment closes before the header and
        // button are set up.
        if (mUserInfo == null) {
            LogUtils.w(TAG + "userInfo is null");
            finishSelf();
            return;
        }
        initHeader();
        // The button starts hidden. Only renderStatus makes it visible, once a status exists.
        initVerifyButton();
        // A status passed in by the entry page is rendered right away, with no network call.
        if (mUserAgeAuthenticityStatus == null) {
            requestAgeStatus();
        } else {
            LogUtils.d(TAG + "use cached age authenticity status from user center entry");
            renderStatus();
        }
    }

    @Override
    protected List<HotTextBinding> provideHotTextBindings() {
        // The two labels and the button text are bound to their resource keys. renderStatus also
        // sets both labels directly, adding a colon.
        List<HotTextBinding> bindings = new ArrayList<>();
        bindings.add(HotTextBinding.text(mCountryLabelView, "global_lib_user_center_age_authenticity_country_region"));
        bindings.add(HotTextBinding.text(mAgeLabelView, "global_lib_user_center_age_authenticity_age"));
        bindings.add(HotTextBinding.text(mVerifyButton, "global_lib_user_center_age_authenticity_verify_age"));
        return bindings;
    }

    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        // Only results in which the input fragment confirmed an age are handled. A null bundle or
        // an unconfirmed result leaves the page unchanged.
        if (bundle == null || !bundle.getBoolean(FragmentUserAgeAuthenticityInput.RESULT_AGE_CONFIRMED, false)) {
            return;
        }
        if (bundle.getBoolean(RESULT_SUPPRESS_ACTIVATE_PROMPT, false)) {
            // 避免首页重复弹一次激活提示。
            mHasShownActivatePrompt = true;
        }
        // A result that carries a status is adopted and written back into the arguments. Without
        // one, the status is fetched from the server.
        UserAgeAuthenticityStatus status = bundle.getParcelable(EXTRA_USER_AGE_AUTHENTICITY_STATUS);
        if (status == null) {
            requestAgeStatus();
        } else {
            mUserAgeAuthenticityStatus = status;
            updateCachedAgeAuthenticityStatus(mUserAgeAuthenticityStatus);
            renderStatus();
        }
    }

    private void initHeader() {
        mHeaderView.setTitleText(ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_title"));
        mHeaderView.setLeftVisibility(View.VISIBLE);
        mHeaderView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // The back arrow and the system back both pass through goBackWithLatestStatus, so
                // the caller gets the newest status either way.
                goBackWithLatestStatus();
            }

            @Override
            public void clickNavClose() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackWithLatestStatus();
    }

    private void requestAgeStatus() {
        // On success the observer stores the status, writes it into the arguments and redraws the
        // page.
        ApiResponseObserver<UserAgeAuthenticityStatus> observer = new ApiResponseObserver<UserAgeAuthenticityStatus>(mActivity) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                LogUtils.e("---UIObserver---   getUserAgeAuthenticityStatus fail: code:" + errorCode + " errorMsg:" + errorMsg);
                // Only network errors show a toast. Other failures are just logged, and the page
                // keeps whatever it showed before.
                if (errorCode == ResponseObserver.NETWORK_ERROR) {
                    ToastUtils.show(ResourceUtils.getString(FragmentUserAgeAuthenticity.this.mActivity, "global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected String setTag() {
                return FragmentUserAgeAuthenticity.this.mActivity.toString();
            }

            @Override
            protected void onSuccess(UserAgeAuthenticityStatus status) {
                mUserAgeAuthenticityStatus = status;
                updateCachedAgeAuthenticityStatus(mUserAgeAuthenticityStatus);
                renderStatus();
            }
        };
        UserAgeApi.getUserAgeAuthenticityStatus(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), "", observer);
    }

    private void renderStatus() {
        // Reached from onSuccess with a null body, for example. The user sees a toast and the
        // views keep their old text.
        if (mUserAgeAuthenticityStatus == null) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            return;
        }
        mUidLabelView.setText(ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_uid_label"));
        mUidView.setText(mUserInfo.getUid());
        mCountryLabelView.setText(withColon(ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_country_region")));
        mAgeLabelView.setText(withColon(ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_age")));
        mCountryView.setText(mUserAgeAuthenticityStatus.getCountryName());
        // Only positive ages are shown. For example, 25 shows "25", while 0 shows "-".
        mAgeView.setText(mUserAgeAuthenticityStatus.getAge() > 0 ? String.valueOf(mUserAgeAuthenticityStatus.getAge()) : EMPTY_AGE_TEXT);
        renderVerifyStatus();
        // Visibility is worked out again on every render, so a refreshed status can hide the
        // button.
        boolean shouldShowVerifyButton = mUserAgeAuthenticityStatus.shouldShowVerifyButton();
        mVerifyButton.setVisibility(shouldShowVerifyButton ? View.VISIBLE : View.GONE);
        // The prompt runs last, after all the views are filled, so it opens over the page in its
        // final state.
        showActivateAgeAuthenticityPromptIfNeeded();
    }

    private void renderVerifyStatus() {
        // One verified flag picks both the status text and its icon.
        boolean verified = mUserAgeAuthenticityStatus.isVerified();
        mStatusView.setText(ResourceUtils.getString(
                mActivity,
                verified ? "global_lib_user_center_age_authenticity_verified" : "global_lib_user_center_age_authenticity_unverified"
        ));
        Drawable drawable = ColorResourceUtils.getDrawable(
                mActivity,
                verified ? "global_common_age_auth_status_verified" : "global_common_age_auth_status_unverified"
        );
        // The icon goes to the left of the status text, at its own intrinsic size.
        mStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void initVerifyButton() {
        mVerifyButton.setVisibility(View.GONE);
        // The underline flag is ORed into the existing paint flags, so the other flags are kept.
        mVerifyButton.getPaint().setFlags(mVerifyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mVerifyButton.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                onVerifyClicked();
            }
        });
    }

    private void onVerifyClicked() {
        // With no status yet, a click only fetches one. A successful fetch renders the page but
        // does not start verification, so the user has to click again.
        if (mUserAgeAuthenticityStatus == null) {
            requestAgeStatus();
            return;
        }
        // The status decides whether to collect an age first or to go straight to the verification
        // URL.
        if (mUserAgeAuthenticityStatus.shouldCollectAgeBeforeVerify()) {
            showAgeInputDialog();
        } else {
            requestAgeAuthenticityUrlAndOpen();
        }
    }

    private void showAgeInputDialog() {
        // Example: a status with no current country gives type 1. If isAgeCollectionInputType
        // rejects that type, the URL flow runs instead, even though the status asked for age
        // collection.
        int inputType = getCurrentAgeInputType();
        if (!FragmentUserAgeAuthenticityInput.isAgeCollectionInputType(inputType)) {
            requestAgeAuthenticityUrlAndOpen();
            return;
        }
        // 将当前状态中的年龄范围和弹窗文案透传给输入页。
        List<AgeAgreement.AgeScope> ageScopeList = mUserAgeAuthenticityStatus == null
                ? null
                : mUserAgeAuthenticityStatus.getAgeScopeList();
        String confirmTitle = mUserAgeAuthenticityStatus == null
                ? null
                : mUserAgeAuthenticityStatus.getConfirmAgeTitle();
        String confirmContent = mUserAgeAuthenticityStatus == null
                ? null
                : mUserAgeAuthenticityStatus.getConfirmAgeContent();
        // The input fragment gets the type, age scopes, confirm texts and operation value. Its
        // answer returns through onFragmentResult.
        switchFragment(
                FragmentUserAgeAuthenticityInput.class,
                FragmentUserAgeAuthenticityInput.createBundle(
                        inputType,
                        ageScopeList,
                        confirmTitle,
                        confirmContent,
                        OPTIONAL_OPERATION_PERSONAL_CENTER
                )
        );
    }

    private void requestAgeAuthenticityUrlAndOpen() {
        ApiResponseObserver<AgeAuthenticityUrlResult> observer =
                new ApiResponseObserver<AgeAuthenticityUrlResult>(mActivity) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   getAgeAuthenticityUrl fail: code:" + errorCode + " errorMsg:" + errorMsg);
                        ToastUtils.show(ResourceUtils.getString(FragmentUserAgeAuthenticity.this.mActivity, "global_lib_warm_prompt_hint"));
                    }

                    @Override
                    protected String setTag() {
                        return FragmentUserAgeAuthenticity.this.mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(AgeAuthenticityUrlResult result) {
                        // A null result gives a null URL, which openAgeAuthenticityWebView rejects
                        // with a toast.
                        openAgeAuthenticityWebView(result == null ? null : result.getUrl(), result == null ? null : result.getCloseUrl());
                    }
                };
        UserAgeApi.getAgeAuthenticityUrl(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), "", OPTIONAL_OPERATION_PERSONAL_CENTER, observer);
    }

    private void openAgeAuthenticityWebView(String authUrl, String closeUrl) {
        // An empty URL shows a toast. No web view is opened and nothing is recorded.
        if (TextUtils.isEmpty(authUrl)) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            return;
        }
        // 重定向到关闭地址后只请求一次认证结果。
        RunOnceRunnable requestResultOnce = new RunOnceRunnable(this::requestAgeAuthenticityResult);
        // The close interceptor only records the close. The redirect interceptor records the
        // redirect and starts the result request.
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new CloseWebViewInterceptor(() -> {
            LogUtils.d(TAG + "FragmentUserAgeAuthenticity close webview");
            RecordManager.getInstance().recordAgeAuthenticityWebViewClose(OPTIONAL_OPERATION_PERSONAL_CENTER);
        }));
        List<String> redirectUrlList = new ArrayList<>();
        // With no close URL the redirect list stays empty, but the redirect interceptor is still
        // added.
        if (!TextUtils.isEmpty(closeUrl)) {
            redirectUrlList.add(closeUrl);
        }
        interceptors.add(new RedirectCloseInterceptor(redirectUrlList, data -> {
            RecordManager.getInstance().recordAgeAuthenticityRedirectClose(OPTIONAL_OPERATION_PERSONAL_CENTER);
            // Goes through a new RunOnceRunnable made for each opening, so repeated redirect
            // callbacks for one web view lead to one result request.
            requestResultOnce.run();
        }));
        // The open event is recorded before the web view activity is launched.
        RecordManager.getInstance().recordAgeAuthenticityWebViewOpen(OPTIONAL_OPERATION_PERSONAL_CENTER);
        WebViewProxyActivity.openUrl(mActivity, authUrl, true, interceptors);
    }

    private void requestAgeAuthenticityResult() {
        ApiResponseObserver<AgeAuthenticityResult> observer =
                new ApiResponseObserver<AgeAuthenticityResult>(mActivity) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   getAgeAuthenticityResult fail: code:" + errorCode + " errorMsg:" + errorMsg);
                        ToastUtils.show(ResourceUtils.getString(FragmentUserAgeAuthenticity.this.mActivity, "global_lib_warm_prompt_hint"));
                    }

                    @Override
                    protected String setTag() {
                        return FragmentUserAgeAuthenticity.this.mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(AgeAuthenticityResult result) {
                        // A null result yields a null status, which ends in the toast branch
                        // below.
                        AgeAuthenticityResult.Status status = result == null
                                ? null
                                : AgeAuthenticityResult.Status.fromString(result.getStatus());
                        // The recorded pass flag comes from isPass, which is separate from the
                        // parsed status used to choose a branch.
                        RecordManager.getInstance().recordAgeAuthenticityResult(AgeAuthenticityResult.isPass(result) ? "1" : "0");
                        // PASS refetches the status so the page shows the new state, FAIL opens
                        // the fail dialog, and any other value, including null, shows a toast.
                        if (status == AgeAuthenticityResult.Status.PASS) {
                            requestAgeStatus();
                        } else if (status == AgeAuthenticityResult.Status.FAIL) {
                            showAgeAuthenticityFailDialog(result);
                        } else {
                            ToastUtils.show(ResourceUtils.getString(FragmentUserAgeAuthenticity.this.mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }
                };
        UserAgeApi.getAgeAuthenticityResult(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), "", OPTIONAL_OPERATION_PERSONAL_CENTER, observer);
    }

    private void showAgeAuthenticityFailDialog(AgeAuthenticityResult result) {
        String title = result == null ? null : result.getAgeAuthenticityFailTitle();
        String content = result == null ? null : result.getAgeAuthenticityFailContent();
        // Falls back to the local message when the result has no content. Cancel also refetches
        // the status, so the page catches up after a failure.
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setMessage(TextUtils.isEmpty(content) ? ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age") : content)
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), v -> requestAgeStatus());
        // Retry is offered when the result allows it, or when there is no result at all. Otherwise
        // only Cancel appears.
        if (result == null || result.canRetryAgeAuthenticity()) {
            builder.setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_retry"), v -> {
                RecordManager.getInstance().recordAgeAuthenticityRetryClick(OPTIONAL_OPERATION_PERSONAL_CENTER);
                // 按返回的地区类型决定进入输入页或重新打开认证页面。
                retryAgeAuthenticity(result);
            });
        }
        // The title is set only when the server sends one. If not, the dialog has no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.build().show();
        // The show event is recorded right after the dialog is displayed.
        RecordManager.getInstance().recordAgeAuthenticityFailDialogShow();
    }

    private void retryAgeAuthenticity(AgeAuthenticityResult result) {
        // The type comes from the result's country, then the current status's country, then 1.
        int inputType = getRetryAgeInputType(result);
        if (FragmentUserAgeAuthenticityInput.isAgeCollectionInputType(inputType)) {
            // Age scopes come from the result when its list is non-null, otherwise from the
            // status. Through chooseText, the confirm texts prefer non-empty result text and fall
            // back to the status text.
            List<AgeAgreement.AgeScope> ageScopeList = result != null
                    && result.getAgeScopeList() != null
                    ? result.getAgeScopeList()
                    : mUserAgeAuthenticityStatus == null ? null : mUserAgeAuthenticityStatus.getAgeScopeList();
            String confirmTitle = chooseText(
                    result == null ? null : result.getConfirmAgeTitle(),
                    mUserAgeAuthenticityStatus == null ? null : mUserAgeAuthenticityStatus.getConfirmAgeTitle()
            );
            String confirmContent = chooseText(
                    result == null ? null : result.getConfirmAgeContent(),
                    mUserAgeAuthenticityStatus == null ? null : mUserAgeAuthenticityStatus.getConfirmAgeContent()
            );
            switchFragment(
                    FragmentUserAgeAuthenticityInput.class,
                    FragmentUserAgeAuthenticityInput.createBundle(
                            inputType,
                            ageScopeList,
                            confirmTitle,
                            confirmContent,
                            OPTIONAL_OPERATION_PERSONAL_CENTER
                    )
            );
            return;
        }
        // Without an age-collection type, the flow is decided again from the current status alone.
        // That can still lead to showAgeInputDialog, which uses the status's type instead of the
        // result's.
        startAgeAuthenticityFlow();
    }

    private int getRetryAgeInputType(AgeAuthenticityResult result) {
        Integer type = result == null || result.getCurrentCountry() == null
                ? null
                : result.getCurrentCountry().getType();
        // Example: a result whose country type is 2 returns 2. A result with no country returns
        // getCurrentAgeInputType().
        return type == null ? getCurrentAgeInputType() : type;
    }

    private int getCurrentAgeInputType() {
        Integer type = mUserAgeAuthenticityStatus == null || mUserAgeAuthenticityStatus.getCurrentCountry() == null
                ? null
                : mUserAgeAuthenticityStatus.getCurrentCountry().getType();
        // Null status, missing country or missing type each fall back to 1.
        return type == null ? 1 : type;
    }

    private void showActivateAgeAuthenticityPromptIfNeeded() {
        // The prompt needs both the status flag and no earlier showing. The guard is set before
        // the dialog is built.
        if (!mHasShownActivatePrompt && mUserAgeAuthenticityStatus.shouldShowActivateAgeAuthenticityPrompt()) {
            mHasShownActivatePrompt = true;
            // Server texts win when they are non-empty. Otherwise the page title and the
            // verify-button text are used.
            String title = chooseText(
                    mUserAgeAuthenticityStatus.getActivateAgeAuthenticityTitle(),
                    ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_title")
            );
            String content = chooseText(
                    mUserAgeAuthenticityStatus.getActivateAgeAuthenticityContent(),
                    ResourceUtils.getString(mActivity, "global_lib_user_center_age_authenticity_verify_age")
            );
            GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), v -> {
                        RecordManager.getInstance().recordActivatePromptCancelClick();
                    });
            // Continue is offered only when the status allows another attempt. Otherwise the
            // dialog has only Cancel.
            if (mUserAgeAuthenticityStatus.canRetryAgeAuthenticity()) {
                builder.setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_continue_account"), v -> {
                    RecordManager.getInstance().recordActivatePromptContinueClick(OPTIONAL_OPERATION_PERSONAL_CENTER);
                    // Continue runs the same branching as a verify click that already has a
                    // status.
                    startAgeAuthenticityFlow();
                });
            }
            builder.build().show();
            RecordManager.getInstance().recordActivatePromptShow();
        }
    }

    private void startAgeAuthenticityFlow() {
        // A null status goes to the URL request instead of the input page.
        if (mUserAgeAuthenticityStatus != null && mUserAgeAuthenticityStatus.shouldCollectAgeBeforeVerify()) {
            showAgeInputDialog();
        } else {
            requestAgeAuthenticityUrlAndOpen();
        }
    }

    private void updateCachedAgeAuthenticityStatus(UserAgeAuthenticityStatus status) {
        // The arguments bundle is changed in place, so later reads of the arguments get the newest
        // status. Nothing is written when either the bundle or the status is null.
        Bundle bundle = getArguments();
        if (bundle == null || status == null) {
            return;
        }
        // 用最新状态覆盖入口传入的缓存参数。
        bundle.putParcelable(EXTRA_USER_AGE_AUTHENTICITY_STATUS, status);
        // Uses the same literal key as goBackWithLatestStatus, so both bundles carry the entry
        // flag under one name.
        bundle.putBoolean("showAgeAuthenticityEntry", UserAgeAuthenticityStatus.shouldShowPersonalCenterEntry(status));
    }

    private String chooseText(String primary, String fallback) {
        // Example: ("", "Verify") returns "Verify", and ("Hi", "Verify") returns "Hi". A null
        // primary also picks the fallback.
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    private String withColon(String text) {
        // Example: "Age" becomes "Age:". Null or empty text becomes "", never a lone colon.
        return TextUtils.isEmpty(text) ? "" : text + ":";
    }

    private void goBackWithLatestStatus() {
        // With no status, goBack receives a null bundle.
        Bundle bundle = null;
        if (mUserAgeAuthenticityStatus != null) {
            bundle = new Bundle();
            bundle.putParcelable(EXTRA_USER_AGE_AUTHENTICITY_STATUS, mUserAgeAuthenticityStatus);
            bundle.putBoolean(
                    "showAgeAuthenticityEntry",
                    UserAgeAuthenticityStatus.shouldShowPersonalCenterEntry(mUserAgeAuthenticityStatus)
            );
        }
        goBack(bundle);
    }
}
