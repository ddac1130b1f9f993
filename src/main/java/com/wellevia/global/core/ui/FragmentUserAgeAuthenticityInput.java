/*
 * Collects the user's age through one of four input widgets picked by an integer type, asks the
 * user to confirm it in a dialog, and then runs a chain of server calls: update the age, fetch an
 * authenticity page URL, open it in a web view, query the result when the page redirects to its
 * close URL, and finally fetch the status and hand it back through goBack. The field mAgeInputType
 * is the shared switch: it decides which widget is visible, which delegate validates and reads the
 * age, and whether the confirm button is enabled. Arguments built by createBundle are read in
 * onInitData into fields that the widget setup and the dialogs use later. On a failed check, the
 * retry path can replace these fields from the server result and re-render the inputs.
 */
package com.wellevia.global.core.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.ColorResourceUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityUrlResult;
import com.wellevia.global.core.bean.user_privacy.KidUpdateAge;
import com.wellevia.global.core.bean.user_privacy.UserAgeAuthenticityStatus;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.AgeScopeView;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.global.core.ui.view.DatePickerView;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.RedirectCloseInterceptor;
import com.wellevia.global.core.ui.webview.RunOnceRunnable;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 强制年龄采集页。
 * 根据不同的年龄采集模式展示对应输入组件。
 *
 * <p>流程：
 * 1. 根据类型渲染年龄采集组件；
 * 2. 用户点击确认后弹出确认弹窗（显示年龄）；
 * 3. 用户点击“确定”后调用 KidUpdateAge 上报年龄；
 * 4. 然后调用 GetAgeAuthenticityUrl 获取年龄认证页地址；
 * 5. 通过 H5 页面完成年龄认证（重定向到关闭地址时触发回调）；
 * 6. 调用 GetAgeAuthenticityResult 查询结果；
 * 7. 通过则返回结果；失败则展示失败弹窗并支持重新输入。
 */
public class FragmentUserAgeAuthenticityInput extends BaseLanguageFragment {

    /**
     * Prefix for debug and warning log lines; the server-call error logs use their own literal
     * prefix instead.
     */
    private static final String TAG = "---FragmentUserAgeAuthenticityInput---";

    /**
     * Argument keys shared by createBundle and onInitData; renaming one side alone makes
     * onInitData fall back to its defaults.
     */
    private static final String EXTRA_AGE_INPUT_TYPE = "extra_age_input_type";
    private static final String EXTRA_AGE_SCOPE_LIST = "extra_age_scope_list";
    private static final String EXTRA_CONFIRM_AGE_TITLE = "extra_confirm_age_title";
    private static final String EXTRA_CONFIRM_AGE_CONTENT = "extra_confirm_age_content";
    private static final String EXTRA_OPTIONAL_OPERATION = "extra_optional_operation";

    /**
     * Result key that submitAgeResult always sets to true, including when it is reached from the
     * cancel button of the failure dialog.
     */
    public static final String RESULT_AGE_CONFIRMED = "result_age_confirmed";

    /**
     * 构造本页所需的参数。
     */
    public static Bundle createBundle(int ageInputType,
                                      List<AgeAgreement.AgeScope> ageScopeList,
                                      String confirmAgeTitle,
                                      String confirmAgeContent,
                                      String optionalOperation) {
        // A null scope list leaves its key absent, so onInitData later reads null for it.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_AGE_INPUT_TYPE, ageInputType);
        if (ageScopeList != null) {
            // The list is copied into a new ArrayList because putParcelableArrayList only takes an
            // ArrayList.
            bundle.putParcelableArrayList(EXTRA_AGE_SCOPE_LIST, new ArrayList<>(ageScopeList));
        }
        bundle.putString(EXTRA_CONFIRM_AGE_TITLE, confirmAgeTitle);
        bundle.putString(EXTRA_CONFIRM_AGE_CONTENT, confirmAgeContent);
        bundle.putString(EXTRA_OPTIONAL_OPERATION, optionalOperation);
        return bundle;
    }

    /**
     * 标题栏。
     */
    @ViewMapping(str_ID = "global_nav_title_agreement", type = "id")
    TextView mTitleAgreement;
    /**
     * The close icon calls goBack without a result bundle, unlike submitAgeResult.
     */
    @ViewMapping(str_ID = "global_nav_title_agreement_close", type = "id")
    ImageView mTitleClose;

    /**
     * 生日采集组件。
     */
    @ViewMapping(str_ID = "global_data_picker", type = "id")
    DatePickerView mDatePickerView;

    /**
     * 年齢区间采集组件。
     */
    @ViewMapping(str_ID = "global_age_scope", type = "id")
    AgeScopeView mAgeScopeView;

    /**
     * 年齢滑块采集组件。
     */
    @ViewMapping(str_ID = "global_age_seekbar", type = "id")
    AgeSeekBarView mAgeSeekBarView;

    /**
     * 年齢输入框采集组件。
     */
    @ViewMapping(str_ID = "global_age_edit", type = "id")
    EditText mAgeEdit;

    /**
     * 确认按钮。
     */
    @ViewMapping(str_ID = "btn_confirm", type = "id")
    Button mConfirmBtn;

    /** 年龄采集类型，默认为生日输入。 */
    private int mAgeInputType = 1;
    /**
     * These four fields start as arguments from onInitData, and syncAgeInputDataFromResult may
     * overwrite them on retry; each non-empty server value replaces the old one.
     */
    private ArrayList<AgeAgreement.AgeScope> mAgeScopeList;
    private String mConfirmAgeTitle;
    private String mConfirmAgeContent;
    private String mOptionalOperation;

    @Override
    protected void onInitData() {
        // With no arguments at all, every field keeps its default: type 1 and nulls for the rest.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A missing type key also yields 1, the same as the field's initial value.
        mAgeInputType = bundle.getInt(EXTRA_AGE_INPUT_TYPE, 1);
        mAgeScopeList = bundle.getParcelableArrayList(EXTRA_AGE_SCOPE_LIST);
        mConfirmAgeTitle = bundle.getString(EXTRA_CONFIRM_AGE_TITLE);
        mConfirmAgeContent = bundle.getString(EXTRA_CONFIRM_AGE_CONTENT);
        mOptionalOperation = bundle.getString(EXTRA_OPTIONAL_OPERATION);
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_user_age_auth_input";
    }

    @Override
    protected List<HotTextBinding> provideHotTextBindings() {
        // Only the title and confirm button are bound here; the other widget texts are set
        // directly from resources in the init methods.
        List<HotTextBinding> bindings = new ArrayList<>();
        bindings.add(HotTextBinding.text(mTitleAgreement, "global_lib_user_center_age_authenticity_title"));
        bindings.add(HotTextBinding.text(mConfirmBtn, "global_lib_continue_account"));
        return bindings;
    }

    @Override
    protected void onInitView() {
        // The base setup runs first, before any mapped widget is touched by the helpers below.
        super.onInitView();
        initTitle();
        initAgeInputs();
        initConfirm();
    }

    private void initTitle() {
        // The close icon leaves the page with no result.
        mTitleClose.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                FragmentUserAgeAuthenticityInput.this.goBack();
            }
        });
    }

    /** 初始化所有年龄采集组件，并根据实际类型展示对应项。 */
    private void initAgeInputs() {
        // Each widget is configured even though only one will be shown, so a later retry can
        // switch types without configuring them again.
        initDatePicker();
        initAgeScope();
        initAgeSeekBar();
        initAgeEdit();
        // Listeners are attached before rendering, and the final updateConfirmState sets the
        // initial enabled state; with nothing entered yet, the button usually starts disabled.
        renderAgeInputByType(mAgeInputType);
        updateConfirmState();
    }

    private void initDatePicker() {
        mDatePickerView.setMaxVisibleCount(5);
        mDatePickerView.setTitle(ResourceUtils.getString(mActivity, "global_lib_date_picker_hint"));
        // Every widget's change listener funnels into updateConfirmState, which only consults the
        // widget that matches the current type.
        mDatePickerView.setOnDateSelectedListener(selectedDate -> updateConfirmState());
    }

    private void initAgeScope() {
        // The list may be null when the arguments held none; retryAgeInput calls this method again
        // to push a server-supplied list into the view.
        mAgeScopeView.setItems(mAgeScopeList);
        mAgeScopeView.setTitle(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_title"));
        mAgeScopeView.setHint(ResourceUtils.getString(mActivity, "global_lib_agreement_age_scope_hint"));
        mAgeScopeView.setOnAgeScopeSelectedListener(selectedScope -> updateConfirmState());
    }

    private void initAgeSeekBar() {
        mAgeSeekBarView.setTitle(ResourceUtils.getString(mActivity, "global_lib_seekbar_hint"));
        // Both drag updates and the stop event re-evaluate the button, so the state follows the
        // slider while it moves.
        mAgeSeekBarView.setOnAgeChangeListener(new AgeSeekBarView.OnAgeChangeListener() {
            @Override
            public void onAgeChanged(int age, boolean isTextInput) {
                updateConfirmState();
            }

            @Override
            public void onStop(int age) {
                updateConfirmState();
            }
        });
    }

    private void initAgeEdit() {
        // Only onTextChanged reacts; the other two callbacks are intentionally empty because one
        // hook per edit is enough to refresh the button.
        mAgeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initConfirm() {
        mConfirmBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                // 先校验，再弹确认框，再调 KidUpdateAge。
                submitAge();
            }
        });
    }

    /**
     * 根据年龄采集类型渲染对应组件。
     */
    private void renderAgeInputByType(int type) {
        // Everything is hidden first so exactly one input is visible after the switch; the confirm
        // button is forced visible each time.
        setViewVisibility(mDatePickerView, View.GONE);
        setViewVisibility(mAgeScopeView, View.GONE);
        setViewVisibility(mAgeSeekBarView, View.GONE);
        setViewVisibility(mAgeEdit, View.GONE);
        setViewVisibility(mConfirmBtn, View.VISIBLE);

        // Any type that matches none of the three constants falls to the birthday picker,
        // mirroring the default branch of createAgeInputDelegate.
        switch (type) {
            case AgeAgreement.TYPE_AGE_SCOPE:
                setViewVisibility(mAgeScopeView, View.VISIBLE);
                break;
            case AgeAgreement.TYPE_AGE_EDITOR:
                setViewVisibility(mAgeEdit, View.VISIBLE);
                break;
            case AgeAgreement.TYPE_SEEKBAR:
                setViewVisibility(mAgeSeekBarView, View.VISIBLE);
                break;
            default:
                setViewVisibility(mDatePickerView, View.VISIBLE);
                break;
        }
    }

    /**
     * 校验当前输入后弹出确认框，用户确认后提交年龄参数。
     */
    private void submitAge() {
        // Validation is repeated at click time rather than trusting the button state, and a null,
        // unavailable or invalid delegate shows the generic correct-age dialog.
        FragmentAgreementRegisterBase.AgeInputDelegate inputDelegate = createAgeInputDelegate();
        if (inputDelegate == null
                || !inputDelegate.isAvailable()
                || !inputDelegate.isValid()) {
            showAgeInvalidDialog();
            return;
        }
        showAgeConfirmDialog(inputDelegate);
    }

    /**
     * 提交 KidUpdateAge，并在成功后请求年龄认证地址。
     */
    private void submitAgeToServer(Map<String, String> ageParams) {
        // A missing user aborts with a toast before any request is sent.
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo == null) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            return;
        }
        // The fourth argument is always passed as an empty string in every UserAgeApi call in this
        // class.
        UserAgeApi.updateKidAge(mActivity,
                userInfo.getUid(),
                userInfo.getToken(),
                "",
                buildSubmitAgeParams(ageParams, mOptionalOperation),
                new ApiResponseObserver<KidUpdateAge>(mActivity) {
                    @Override
                    protected String setTag() {
                        // Each request is tagged with the hosting activity's string form.
                        return mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(KidUpdateAge data) {
                        // Only a successful age update moves on to fetching the authenticity URL;
                        // the returned data is not inspected.
                        requestAgeAuthenticityUrlAndOpen();
                    }

                    @Override
                    protected void onError(int retCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   kidUpdateAge fail: code:" + retCode + " errorMsg:" + errorMsg);
                        // On failure the user stays on the page with a toast and can press confirm
                        // again.
                        ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                });
    }

    /**
     * Builds a fresh map so the caller's map is not modified. The optionalOperation key is always
     * written, even with a null value, and it overrides any same-named key from ageParams.
     * Example: {"age":"18"} with "x" gives {"age":"18","optionalOperation":"x"}.
     */
    static Map<String, String> buildSubmitAgeParams(Map<String, String> ageParams,
                                                    String optionalOperation) {
        Map<String, String> submitParams = new HashMap<>();
        if (ageParams != null) {
            submitParams.putAll(ageParams);
        }
        submitParams.put("optionalOperation", optionalOperation);
        return submitParams;
    }

    /**
     * KidUpdateAge 成功后请求年龄认证页地址。
     * 拿到 URL 后通过 WebViewProxyActivity 打开。
     */
    private void requestAgeAuthenticityUrlAndOpen() {
        // getCurrentUserInfo has already shown a toast when it returns null, so this just stops.
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return;
        }
        UserAgeApi.getAgeAuthenticityUrl(mActivity,
                userInfo.getUid(),
                userInfo.getToken(),
                "",
                mOptionalOperation,
                new ApiResponseObserver<AgeAuthenticityUrlResult>(mActivity) {
                    @Override
                    protected String setTag() {
                        return mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(AgeAuthenticityUrlResult data) {
                        // A null response becomes a null URL, which openAgeAuthenticityWebView
                        // rejects with a toast.
                        String url = data == null ? null : data.getUrl();
                        String closeUrl = data == null ? null : data.getCloseUrl();
                        openAgeAuthenticityWebView(url, closeUrl);
                    }

                    @Override
                    protected void onError(int retCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   getAgeAuthenticityUrl fail: code:" + retCode + " errorMsg:" + errorMsg);
                        ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                });
    }

    /**
     * 打开年龄认证 H5，重定向到关闭地址时查询认证结果。
     */
    private void openAgeAuthenticityWebView(String url, String closeUrl) {
        // An empty URL ends the flow here with a toast; no web view is opened and nothing is
        // recorded.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            return;
        }
        // The result query is wrapped so the redirect callback below triggers it through this
        // runnable rather than calling it directly.
        RunOnceRunnable getAgeAuthenticityResultRunnable = new RunOnceRunnable(this::requestAgeAuthenticityResult);
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        // Closing the web view only records the event; it does not query the result, so the flow
        // continues only through the redirect callback.
        interceptors.add(new CloseWebViewInterceptor(() -> {
            LogUtils.d(TAG + "FragmentUserAgeAuthenticityInput close webview");
            RecordManager.getInstance().recordAgeAuthenticityWebViewClose(mOptionalOperation);
        }));
        List<String> closeUrlList = new ArrayList<>();
        // With an empty close URL, the redirect interceptor receives an empty list.
        if (!TextUtils.isEmpty(closeUrl)) {
            closeUrlList.add(closeUrl);
        }
        interceptors.add(new RedirectCloseInterceptor(closeUrlList, matchedUrl -> {
            RecordManager.getInstance().recordAgeAuthenticityRedirectClose(mOptionalOperation);
            getAgeAuthenticityResultRunnable.run();
        }));
        // The open event is recorded just before the activity is launched with both interceptors.
        RecordManager.getInstance().recordAgeAuthenticityWebViewOpen(mOptionalOperation);
        WebViewProxyActivity.openUrl(mActivity, url, true, interceptors);
    }

    private void requestAgeAuthenticityResult() {
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return;
        }
        UserAgeApi.getAgeAuthenticityResult(mActivity,
                userInfo.getUid(),
                userInfo.getToken(),
                "",
                mOptionalOperation,
                new ApiResponseObserver<AgeAuthenticityResult>(mActivity) {
                    @Override
                    protected String setTag() {
                        return mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(AgeAuthenticityResult data) {
                        // Null data or an unrecognized status string leads to a null or
                        // non-matching status and falls to the toast branch below.
                        AgeAuthenticityResult.Status status =
                                data == null ? null : AgeAuthenticityResult.Status.fromString(data.getStatus());
                        // 记录认证结果，数字 0 表示失败，1 表示成功。
                        RecordManager.getInstance().recordAgeAuthenticityResult(AgeAuthenticityResult.isPass(data) ? "1" : "0");
                        // PASS fetches the final status and leaves the page, FAIL shows the
                        // failure dialog, and anything else only toasts and keeps the page open.
                        if (status == AgeAuthenticityResult.Status.PASS) {
                            requestAgeStatus();
                        } else if (status == AgeAuthenticityResult.Status.FAIL) {
                            showAgeAuthenticityFailDialog(data);
                        } else {
                            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }

                    @Override
                    protected void onError(int retCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   getAgeAuthenticityResult fail: code:" + retCode + " errorMsg:" + errorMsg);
                        ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                });
    }

    /** 年龄认证失败时展示失败弹窗，并按服务端结果决定是否允许重新输入。 */
    private void showAgeAuthenticityFailDialog(AgeAuthenticityResult result) {
        // The title and content fall back independently: an empty content uses the correct-age
        // string, and an empty title leaves the dialog without a title.
        String titleText = result == null ? null : result.getAgeAuthenticityFailTitle();
        String contentText = result == null ? null : result.getAgeAuthenticityFailContent();
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setMessage(TextUtils.isEmpty(contentText)
                        ? ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age")
                        : contentText)
                .setNegativeButton(
                        ResourceUtils.getString(mActivity, "global_lib_cancel"),
                        v -> requestAgeStatus(true)
                );
        // The only caller passes data after a FAIL status, which cannot come from null data, so
        // the retry button's presence depends on canRetryAgeAuthenticity.
        if (result == null || result.canRetryAgeAuthenticity()) {
            builder.setPositiveButton(
                    ResourceUtils.getString(mActivity, "global_lib_retry"),
                    v -> {
                        RecordManager.getInstance().recordAgeAuthenticityRetryClick(mOptionalOperation);
                        retryAgeInput(result);
                    }
            );
        }
        if (!TextUtils.isEmpty(titleText)) {
            builder.setTitle(titleText);
        }
        builder.build().show();
        // The show event is recorded after the dialog is displayed, whether or not the retry
        // button was added.
        RecordManager.getInstance().recordAgeAuthenticityFailDialogShow();
    }

    /** 重试时根据认证结果同步数据，并重新渲染年龄采集项。 */
    private void retryAgeInput(AgeAuthenticityResult result) {
        // The shown type is saved because the sync below overwrites mAgeInputType before it is
        // checked.
        int shownType = mAgeInputType;
        syncAgeInputDataFromResult(result);
        // At this point mAgeInputType already holds the type sent by the server. If that type is
        // unsupported, the inputs are not reset, the shown type is kept and the page stays as it
        // was.
        if (!isAgeCollectionInputType(mAgeInputType)) {
            LogUtils.w(TAG + "unsupported age input type: " + mAgeInputType);
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            mAgeInputType = shownType;
            return;
        }
        // Previous entries are cleared so the confirm button cannot be enabled by a value from the
        // failed attempt.
        resetAgeInputState();
        // The scope view is refreshed because the sync may have replaced mAgeScopeList.
        initAgeScope();
        renderAgeInputByType(mAgeInputType);
        updateConfirmState();
    }

    private void syncAgeInputDataFromResult(AgeAuthenticityResult result) {
        if (result == null) {
            return;
        }
        // The type is taken only when both the country object and its type are present; otherwise
        // the current type stays.
        Integer type = result.getCurrentCountry() == null ? null : result.getCurrentCountry().getType();
        if (type != null) {
            mAgeInputType = type;
        }
        // A null list keeps the old list, while an empty list replaces it.
        if (result.getAgeScopeList() != null) {
            mAgeScopeList = new ArrayList<>(result.getAgeScopeList());
        }
        if (!TextUtils.isEmpty(result.getConfirmAgeTitle())) {
            mConfirmAgeTitle = result.getConfirmAgeTitle();
        }
        if (!TextUtils.isEmpty(result.getConfirmAgeContent())) {
            mConfirmAgeContent = result.getConfirmAgeContent();
        }
    }

    private void resetAgeInputState() {
        // Each widget is cleared no matter which one is visible; the slider goes back to 0 and the
        // edit box to empty text.
        if (mDatePickerView != null) {
            mDatePickerView.setDate(null);
        }
        if (mAgeScopeView != null) {
            mAgeScopeView.resetSelectedAgeScope();
        }
        if (mAgeSeekBarView != null) {
            mAgeSeekBarView.setCurrentValue(0);
        }
        if (mAgeEdit != null) {
            mAgeEdit.setText("");
        }
    }

    /**
     * 调用 GetUserAgeAuthenticityStatus 获取年龄认证状态。
     */
    private void requestAgeStatus() {
        // The normal path after a PASS result does not set the suppress flag.
        requestAgeStatus(false);
    }

    private void requestAgeStatus(boolean retryAgeInputAfterStatus) {
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return;
        }
        UserAgeApi.getUserAgeAuthenticityStatus(mActivity,
                userInfo.getUid(),
                userInfo.getToken(),
                "",
                new ApiResponseObserver<UserAgeAuthenticityStatus>(mActivity) {
                    @Override
                    protected String setTag() {
                        return mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(UserAgeAuthenticityStatus data) {
                        submitAgeResult(data, retryAgeInputAfterStatus);
                    }

                    @Override
                    protected void onError(int retCode, String errorMsg) {
                        LogUtils.e("---UIObserver---   getUserAgeAuthenticityStatus fail: code:" + retCode + " errorMsg:" + errorMsg);
                        // Only network errors are toasted; other errors are just logged and the
                        // page stays open with no result returned.
                        if (retCode == ResponseObserver.NETWORK_ERROR) {
                            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }
                });
    }

    /** 携带年龄认证状态返回上一页。 */
    private void submitAgeResult(UserAgeAuthenticityStatus status, boolean retryAgeInputAfterStatus) {
        // The status object is returned even when it is null; shouldShowPersonalCenterEntry then
        // decides the entry flag from that same object.
        Bundle bundle = new Bundle();
        bundle.putBoolean(RESULT_AGE_CONFIRMED, true);
        bundle.putParcelable(FragmentUserAgeAuthenticity.EXTRA_USER_AGE_AUTHENTICITY_STATUS, status);
        // The suppress flag is true only when this path started from the failure dialog's cancel
        // button.
        bundle.putBoolean(FragmentUserAgeAuthenticity.RESULT_SUPPRESS_ACTIVATE_PROMPT, retryAgeInputAfterStatus);
        // This key is written as a literal string, unlike the other result keys, which come from
        // constants.
        bundle.putBoolean("showAgeAuthenticityEntry",
                UserAgeAuthenticityStatus.shouldShowPersonalCenterEntry(status));
        goBack(bundle);
    }

    private UserInfo getCurrentUserInfo() {
        // The user is looked up again for each request, so a logout in the middle of the flow
        // stops at the next step with a toast.
        UserInfo info = SdkManager.getInstance().getUserInfo();
        if (info == null) {
            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
        }
        return info;
    }

    private void updateConfirmState() {
        // A new delegate is created on every call, so it always reflects the current type and
        // widget contents.
        FragmentAgreementRegisterBase.AgeInputDelegate delegate = createAgeInputDelegate();
        boolean enabled = delegate != null && delegate.isAvailable() && delegate.isValid();
        mConfirmBtn.setEnabled(enabled);
    }

    /** 控制组件展示与隐藏。 */
    private void setViewVisibility(View view, int visibility) {
        // A null view is skipped silently, so a layout without one of the mapped widgets does not
        // crash rendering.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    static boolean isAgeCollectionInputType(int ageInputType) {
        // Exactly the values 1, 2, 3 and 6 are accepted; any other value, such as 4 or 0, makes
        // retryAgeInput restore the shown type.
        return ageInputType == 1
                || ageInputType == 3
                || ageInputType == 6
                || ageInputType == 2;
    }

    private FragmentAgreementRegisterBase.AgeInputDelegate createAgeInputDelegate() {
        // The switch must stay aligned with renderAgeInputByType; otherwise the button would
        // depend on a hidden widget.
        switch (mAgeInputType) {
            case AgeAgreement.TYPE_AGE_SCOPE:
                return new FragmentAgreementRegisterBase.KidAgeScopeDelegate(mAgeScopeView);
            case AgeAgreement.TYPE_SEEKBAR:
                return new FragmentAgreementRegisterBase.SeekBarAgeDelegate(mAgeSeekBarView);
            case AgeAgreement.TYPE_AGE_EDITOR:
                return new AgeEditDelegate(mAgeEdit);
            default:
                return new FragmentAgreementRegisterBase.BirthdayAgeDelegate(mDatePickerView);
        }
    }

    /** 弹出年龄确认框，用户确认后提交年龄。 */
    private void showAgeConfirmDialog(FragmentAgreementRegisterBase.AgeInputDelegate delegate) {
        // The template is the server or argument text when it is non-empty, otherwise the
        // correct-age resource string, with the age inserted by formatConfirmAgeContent.
        String content = formatConfirmAgeContent(
                TextUtils.isEmpty(mConfirmAgeContent)
                        ? ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age")
                        : mConfirmAgeContent,
                delegate.getAge()
        );
        SpannableString spannableContent = new SpannableString(content);
        // Only the first occurrence of the age text is highlighted. Example: "Your age is 18" with
        // "18" gives start 12 and end 14.
        int start = findAgeStart(content, delegate.getAge());
        // A missing age gives start -1, and the check below then skips the spans.
        int end = start < 0 ? -1 : start + delegate.getAge().length();
        // 将文案中的年龄数字加粗变红。
        if (start >= 0 && end > start) {
            spannableContent.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableContent.setSpan(new ForegroundColorSpan(
                    ColorResourceUtils.getColor(mActivity, "global_common_red_primary")
            ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(mActivity)
                .setMessage(spannableContent)
                .setPositiveButton(
                        ResourceUtils.getString(mActivity, "global_lib_alert_ok"),
                        v -> submitAgeToServer(delegate.getParams())
                )
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), null);
        // An empty title leaves the dialog without a title instead of showing a blank one.
        if (!TextUtils.isEmpty(mConfirmAgeTitle)) {
            builder.setTitle(mConfirmAgeTitle);
        }
        builder.build().show();
    }

    /**
     * 格式化年龄确认弹窗文案。
     * 示例：
     * - content = "Your age is", age = "18" => "Your age is 18"
     * - content = "您的年龄为", age = "18" => "您的年龄为 18"
     * - content = "是：*岁", age = "18" => "是：18岁"
     */
    private static String formatConfirmAgeContent(String contentTemplate, String age) {
        // Null inputs become empty strings, so null content with age "18" yields "18", and content
        // with a null age yields the content unchanged.
        String safeContent = contentTemplate == null ? "" : contentTemplate;
        String safeAge = age == null ? "" : age;
        if (safeContent.contains("*")) {
            return safeContent.replace("*", safeAge);
        }
        if (safeContent.length() == 0) {
            return safeAge;
        }
        if (safeAge.length() == 0) {
            return safeContent;
        }
        return safeContent + " " + safeAge;
    }

    private static int findAgeStart(String content, String age) {
        // Returns -1 when either string is empty or the age does not appear, which disables
        // highlighting.
        return TextUtils.isEmpty(content) || TextUtils.isEmpty(age) ? -1 : content.indexOf(age);
    }

    private void showAgeInvalidDialog() {
        new GlobalAlertDialog.Builder(mActivity)
                .setMessage(ResourceUtils.getString(mActivity, "global_lib_agreement_correct_age"))
                .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_alert_ok"), null)
                .build()
                .show();
    }

    /**
     * Adapts the plain edit box to the shared delegate interface used by the other age inputs.
     */
    private static class AgeEditDelegate implements FragmentAgreementRegisterBase.AgeInputDelegate {
        private final EditText ageEdit;

        AgeEditDelegate(EditText ageEdit) {
            this.ageEdit = ageEdit;
        }

        @Override
        public boolean isAvailable() {
            // The widget is available whenever it exists, even if it is hidden.
            return ageEdit != null;
        }

        @Override
        public boolean isValid() {
            if (ageEdit == null || TextUtils.isEmpty(ageEdit.getText())) {
                return false;
            }
            try {
                // Text that is not a number, or a number too large for int such as "99999999999",
                // throws NumberFormatException and is rejected. "+5" parses as 5 and passes, while
                // "0" and "-5" fail the range check.
                int age = Integer.parseInt(ageEdit.getText().toString());
                return age > 0 && age <= 120;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        @Override
        public String getAge() {
            // Returns the raw text, so "007" is shown and sent as "007". Callers reach this only
            // after isAvailable and isValid have passed.
            return ageEdit.getText().toString();
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // The server receives the entered text under the key "age", and buildSubmitAgeParams
            // later adds optionalOperation.
            params.put("age", getAge());
            return params;
        }
    }
}
