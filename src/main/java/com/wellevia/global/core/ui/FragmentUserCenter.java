/*
 * Shows the account center screen: a header with the current account's name, uid, type icon and
 * avatar; a list of function entries; and a switch-account button. onInitData reads two flags from
 * the arguments, takes a snapshot of the current user from SdkManager and registers a local close
 * receiver. setViews wires the listeners and calls refreshView, which first rebuilds
 * mFunctionBeans from the login type, config and closed-option codes, then fills the header, then
 * hands the list to the RecyclerView. Each entry is keyed by its drawable id, and
 * setOnItemClickAction maps a clicked id to navigation or a web page. The screen is rebuilt on a
 * child result, on resume after the APJ settings screen, and on a language change.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ClickUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ScreenUtils;
import com.wellevia.global.base.utils.SkinResUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.adapter.CenterFunctionAdapter;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkHelper;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.core.QrScanHelper;
import com.wellevia.global.core.ui.apj.FragmentAPJSettings;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.LocaleUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.wellevia.global.bridge.commom.Constant.APJ;
import static com.wellevia.global.bridge.commom.Constant.EMAIL;
import static com.wellevia.global.bridge.commom.Constant.GUEST;
import static com.wellevia.global.bridge.commom.Constant.PHONE;
import static com.wellevia.global.bridge.commom.Constant.SHARE_CODE;

/**
 * Shared state is the user snapshot, the two existence flags and the entry list. A null
 * mCurrentUserInfo stands for "not logged in" in every method below.
 */
public class FragmentUserCenter  extends BaseLanguageFragment {

    /**
     * Bundle keys read from the arguments and from child results. When the refresh key is true,
     * onFragmentResult re-reads the other two keys. The strings must match whatever writes them
     * into the bundle, so changing a value silently turns the flag false.
     */
    public static final String USER_CENTER_NEED_REFRESH = "user_center_need_refresh";
    public static final String IS_EXIST_SHARE_CODE = "isExitShareCode";
    public static final String IS_EXIST_GUEST_CODE = "isExistGuestCode";
    private static final String TAG = "---FragmentUserCenter---";
    /**
     * Replaced by a new ArrayList on every refreshDataForRefreshView call, and never edited in
     * place. The adapter gets the first list at creation and each later list through setData.
     */
    private List<FunctionBean> mFunctionBeans;
    /**
     * Assigned only in onInitData and onFragmentResult. onResume and the language refresh reuse
     * the existing value, so a login change made elsewhere shows only after a child result sets
     * the refresh flag.
     */
    private UserInfo mCurrentUserInfo;



    /**
     * Views are named by their layout id strings instead of generated constants, matching the
     * by-name resource lookups used throughout. Every one is used from setViews on.
     */
    @ViewMapping(str_ID = "sdkHeadTitleView", type = "id")
    SdkHeadTitleView mSdkHeadTitleView;
    @ViewMapping(str_ID = "tv_not_login", type = "id")
    TextView mTvNotLogin;
    @ViewMapping(str_ID = "img_center_account_type", type = "id")
    ImageView mImgCenterAccountType;
    @ViewMapping(str_ID = "tv_center_name", type = "id")
    TextView mTvCenterName;
    @ViewMapping(str_ID = "tv_center_id", type = "id")
    TextView mTvCenterId;
    @ViewMapping(str_ID = "img_center_avatar", type = "id")
    ImageView mImgCenterAvatar;
    @ViewMapping(str_ID = "rv_center_function", type = "id")
    RecyclerView mRvCenterFunction;
    @ViewMapping(str_ID = "btn_center_change_account", type = "id")
    Button mBtnCenterChangeAccount;
    @ViewMapping(str_ID = "tv_sdk_version", type = "id")
    TextView mSDKVersion;
    @ViewMapping(str_ID = "group_login", type = "id")
    Group mLoginGroup;
    @ViewMapping(str_ID = "global_user_info", type = "id")
    ConstraintLayout cLayoutUserInfo;
    /**
     * Becomes visible only through the version label's multi-click handler, and nothing in this
     * class hides it again.
     */
    @ViewMapping(str_ID = "img_dev_log", type = "id")
    ImageView mImgDevLog;
    @ViewMapping(str_ID = "img_copy_uid", type = "id")
    ImageView mCopyUid;

    /**
     * Codes compared against SdkManager.getClosedOptions(). An entry whose code appears in that
     * list is left out of the function list. OPTIONS_LEGAL and OPTIONS_LOG are checked in both the
     * logged-in and not-logged-in paths.
     */
    private int OPTIONS_BIND = 1;  // 账号中心-绑定账号
    private int OPTIONS_PASSWORD = 2; // 账号中心-密码设置
    private int OPTIONS_QR_LOGIN = 3; // 扫码登录
    private int OPTIONS_LEGAL = 4; // 法律条例
    private int OPTIONS_DEVICE = 5; // 设备管理
    private int OPTIONS_NEW_GUEST = 6; // 重新获取guest
    private int OPTIONS_GUEST_DELETE = 7; // guest删除
    private int OPTIONS_OTHER_SETING = 8; // 其他设置
    private int OPTIONS_replenishment = 9; // 补单
    private int OPTIONS_SHARE_CREATE = 10; // 共享码client侧生成
    private int OPTIONS_SHARE_MANAGER = 11; // 共享码client侧管理
    private int OPTIONS_APJ = 12; // 应用推送功能
    private int OPTIONS_LOG = 13; // 上传日志
    /**
     * Chooses between the share-code manager entry (true) and the create entry (false). It stays
     * false when there are no arguments.
     */
    private boolean isExistShareCode = false;

    /**
     * When true, and the user is not a share-code account, the guest-delete entry is added.
     */
    private boolean isExistGuestAct = false;

    /**
     * Set only by the APJ entry. That entry opens a separate Activity, so its return arrives
     * through onResume rather than onFragmentResult.
     */
    private boolean refreshViewOnResume = false;

    @Override
    protected String getLayoutId() {
        // The layout is resolved by name, like every other resource here.
        return "global_fragment_user_center";
    }

    @Override
    protected void onInitData() {
        // With no arguments, both flags keep their false defaults. Bundle.getBoolean also returns
        // false for a missing key.
        if (getArguments() != null) {
            isExistShareCode = getArguments().getBoolean(IS_EXIST_SHARE_CODE);
            isExistGuestAct = getArguments().getBoolean(IS_EXIST_GUEST_CODE);
        }
        // Snapshot taken once here, and read later by the header, the entry list, the copy icon
        // and the QR event.
        mCurrentUserInfo = SdkManager.getInstance().getUserInfo();
        // Any local broadcast with action "<package name>.CLOSE_USER_CENTER" finishes the host
        // Activity. The same LocalBroadcastManager instance unregisters it in onDestroy, so the
        // two calls must stay paired.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver,
                new IntentFilter(mActivity.getPackageName() + ".CLOSE_USER_CENTER"));
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        setViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onInitData. Without it the receiver would keep the
        // fragment and its Activity reachable.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    /**
     * 初始化view
     */
    private void setViews() {

        // The version label is a fixed string with a "v" prefix. Its click handler is attached
        // later in initSDKVersion.
        mSDKVersion.setText(String.format("v%s", "4.14.2"));

        // Only the close callback is wired. The back callback is empty, so a back press on the
        // title bar does nothing here.
        mSdkHeadTitleView.setRightVisibility(View.VISIBLE);
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
                goBack();
            }

            @Override
            public void clickNavBack() {
            }
        });


        // Copies the uid of the stored snapshot, not a fresh read. The toast appears only when the
        // clipboard service was obtained.
        mCopyUid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("uid", mCurrentUserInfo.getUid());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_copy_uid_hint"));
                }
            }
        });


        // Builds the entries and header first, then the title, button and not-logged-in texts.
        // initChangeAccount then sets the button's enabled look from the same snapshot, and only
        // here, during view setup.
        refreshView(mActivity);
        refreshTextView(mActivity);
        // 初始化切换账号view
        initChangeAccount();
        initSDKVersion();
        // Records one display event each time the view is set up, which includes coming back after
        // the view is rebuilt.
        LoginRecordManager.getInstance().recordUserCenterShow();
    }


    private void initSDKVersion() {
        // Hidden developer gesture. When ClickUtils.isMultiClick(10, 4000) reports true, the
        // device id from DeviceUtil.getNdid is copied and shown in a toast. The dev-log icon may
        // also be revealed.
        mSDKVersion.setOnClickListener(v -> {
            if (ClickUtils.isMultiClick(10, 4000)) {
                // 先获取到剪贴板管理器
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                String id = DeviceUtil.getNdid(mActivity);
                ClipData clip = ClipData.newPlainText("ID", id);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.show("ndid:"+id);

                }
                // Both conditions are required, because the icon's click builds its address from
                // this same dev upload URL and opens it through the activity SDK.
                if (!TextUtils.isEmpty(SdkManager.getInstance().getConfig().getDevUploadLogUrl()) && ActivitySdkManager.isActivitySdkAvailable()) {
                    mImgDevLog.setVisibility(View.VISIBLE);
                }

            }
        });
        mImgDevLog.setOnClickListener(v -> {
            // The address is the configured base plus "?lang=" and the locale tag. For example, a
            // base of <base> and tag en-US give <base>?lang=en-US.
            String language = LocaleUtil.toLocaleTag(LocaleUtil.getLocale(mActivity));
            String url = SdkManager.getInstance().getConfig().getDevUploadLogUrl() + "?lang=" + language;
            ActivitySdkManager.openActivity(mActivity, null, url, false);
        });

    }

    @Override
    protected void onFragmentResult(Bundle data) {
        super.onFragmentResult(data);
        // Does nothing unless the result carries the refresh flag set to true. Both flags are
        // re-read with a false default, so a result that leaves them out removes entries they had
        // enabled. Only the list and header are redrawn; the switch button keeps its state from
        // setup.
        if (data != null && data.getBoolean(USER_CENTER_NEED_REFRESH, false)) {
            LogUtils.log(TAG + "back from bind view, need and need refresh bundle=" + data.toString());
            isExistShareCode = data.getBoolean(IS_EXIST_SHARE_CODE, false);
            isExistGuestAct = data.getBoolean(IS_EXIST_GUEST_CODE, false);
            mCurrentUserInfo = SdkManager.getInstance().getUserInfo();
            refreshView(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before anything else, so the refresh runs once per trip to APJ
        // settings. A null snapshot closes the screen instead of redrawing.
        if (refreshViewOnResume) {
            refreshViewOnResume = false;
            if (mCurrentUserInfo == null) {
                LogUtils.w(TAG + "onResume mCurrentUserInfo is null");
                finishSelf();
                return;
            }
            refreshView(mActivity);
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Rebuilding the list and the texts reloads every string for the new locale. With no user,
        // the screen is closed instead.
        if (mCurrentUserInfo == null) {
            LogUtils.w(TAG + "refreshViewForLanguageChanged mCurrentUserInfo is null");
            finishSelf();
            return;
        }
        refreshView(context);
        refreshTextView(context);
    }

    /**
     * 刷新view
     *
     * @param context
     */
    private void refreshView(Context context) {
        // The data must be rebuilt first, because setRecycleView passes mFunctionBeans straight to
        // the adapter.
        refreshDataForRefreshView();
        setUserInfoView(context);
        setRecycleView();
    }

    /**
     * 刷新文本
     *
     * @param context
     */
    private void refreshTextView(Context context) {
        //头部title
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_center"));
        //切换账号按钮
        mBtnCenterChangeAccount.setText(ResourceUtils.getString(context, "global_lib_center_change_account"));
        //未登录文字
        mTvNotLogin.setText(ResourceUtils.getString(context, "global_lib_center_not_login"));
    }


    /**
     * With no user, the not-logged-in text is shown and the login group is hidden. Otherwise the
     * type string is parsed with Integer.parseInt, which throws NumberFormatException on a
     * non-numeric type. The name, the uid line with its localized prefix, and the avatar are then
     * filled. Glide loads the avatar circle-cropped, and avatarPlaceholder is used for both the
     * loading and the error image.
     */
    private void setUserInfoView(Context context) {
        if (mCurrentUserInfo == null) {
            mTvNotLogin.setVisibility(View.VISIBLE);
            mTvNotLogin.setText(ResourceUtils.getString(context, "global_lib_center_not_login"));
            mLoginGroup.setVisibility(View.GONE);
        } else {
            mTvNotLogin.setVisibility(View.GONE);
            mLoginGroup.setVisibility(View.VISIBLE);
            // 设置显示类型
            int loginType = Integer.parseInt(mCurrentUserInfo.getType());
            // The type icon is set only when server2ClientLogo gives a non-empty name. Otherwise
            // the image keeps whatever it had before.
            if (!TextUtils.isEmpty(ConvertUtil.server2ClientLogo(loginType))) {
                mImgCenterAccountType.setImageResource(ResourceUtils.getDrawableId(context, ConvertUtil.server2ClientLogo(loginType)));
            }
            // Guests always show the localized guest label. Other types show their name, falling
            // back to the uid when the name is empty; for example, name "" with uid "123" shows
            // "123".
            if (loginType == GUEST) {
                mTvCenterName.setText(ResourceUtils.getString(context, "global_lib_guest"));
            } else {
                String name = TextUtils.isEmpty(mCurrentUserInfo.getName()) ? mCurrentUserInfo.getUid() : mCurrentUserInfo.getName();
                mTvCenterName.setText(name);
            }
            // 账号uid
            mTvCenterId.setText(String.format(Locale.getDefault(), "%s %s", ResourceUtils.getString(context, "global_lib_create_hint_id"), mCurrentUserInfo.getUid()));
            // 头像
            Glide.with(context).load(mCurrentUserInfo.getAvatar()).apply(RequestOptions.errorOf(avatarPlaceholder()))
                    .apply(RequestOptions.placeholderOf(avatarPlaceholder()))
                    .apply(RequestOptions.circleCropTransform()).into(mImgCenterAvatar);

        }
    }

    private void setRecycleView() {
        // The layout manager, adapter, decoration and click listener are created once per view
        // (the view is made again on coming back from a screen above). Later refreshes just swap
        // the data, so the span count stays at its first value: 2 in landscape, 1 otherwise.
        if (mRvCenterFunction.getAdapter() == null) {
            int spanCount = ScreenUtils.isLandscape(mActivity) ? 2 : 1;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, spanCount);
            mRvCenterFunction.setLayoutManager(gridLayoutManager);
            // The adapter is created with the current list. Since each refresh builds a new list,
            // later updates have to go through setData, not by editing this one.
            centerFunctionAdapter = new CenterFunctionAdapter(mActivity, mFunctionBeans);
            mRvCenterFunction.setAdapter(centerFunctionAdapter);
            // A 6dp gap, converted to pixels, is applied by SpaceItemDecoration. It is added only
            // once because this branch runs once per view.
            mRvCenterFunction.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(6f)));
            // The adapter reports the clicked entry's drawable id, not its position, so the action
            // is chosen purely by that id.
            centerFunctionAdapter.setOnItemClickListener(new CenterFunctionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int funcImage) {
                    setOnItemClickAction(funcImage);
                }
            });
        } else {
            centerFunctionAdapter.setData(mFunctionBeans);
        }
    }


    /**
     * Reads the orientation once, when the instance is created, so it matches the span count
     * chosen at the same moment in setRecycleView.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;
        boolean isLandSpace = ScreenUtils.isLandscape(mActivity);

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = mSpace;//下方间距
            if (isLandSpace) {//横屏
                // In the two-column landscape grid, even positions (0, 2, 4…) are the left column
                // and get a right gap. NO_POSITION (-1) has its low bit set, so it gets none.
                if ((parent.getChildAdapterPosition(view) & 1) == 0) {//偶数
                    outRect.right = mSpace;
                }
                outRect.bottom = mSpace;//下方间距
            } else {//竖屏
                // Portrait uses a doubled bottom gap. For example, if 6dp converts to 18px, each
                // row gets 36px below it.
                outRect.bottom = mSpace + mSpace;//下方间距
            }
        }
    }


    /**
     * Each branch resolves its drawable by name at click time and compares it with the clicked id.
     * These names must match the ones used when building entries in refreshDataForRefreshView,
     * because the id is the only link between a row and its action.
     */
    private void setOnItemClickAction(int funcImage) {
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_bind_account")) {
            LoginRecordManager.getInstance().recordBindAccountClick();
            // Forwards this fragment's own arguments, so the share-code and guest flags reach the
            // bind page.
            switchFragment(FragmentAccountBind.class, getArguments());
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_apj_setting")) {
            // Opens a new Activity instead of switching fragments, which is why the refresh is
            // deferred to onResume.
            refreshViewOnResume = true;
            Intent intent = ActivityPhone.getIntent(mActivity, FragmentAPJSettings.class, null);
            mActivity.startActivity(intent);
        }

        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_device_manager")) {
            LoginRecordManager.getInstance().recordDeviceManagerClick();
            // The device manager and the share-code manager open the same fragment. The
            // "share_code_manager" boolean tells them apart: false here, true below.
            Bundle bundle = getPreviousBundle();
            bundle.putBoolean("share_code_manager", false);
            switchFragment(FragmentDevicesManager.class, bundle);
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_help")) {
            LoginRecordManager.getInstance().recordHelpClick();
            // The help and legal entries open the web view only when their URL is configured.
            // Otherwise they show the generic prompt toast. Help passes type 0 and legal passes 1
            // to goToWebViewLoad.
            if (!TextUtils.isEmpty(SdkManager.getInstance().getHelpUrl())) {
                goToWebViewLoad(0);
            } else {
                ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_new_guest")) {
            LoginRecordManager.getInstance().recordNewGuestClick();
            if (SdkManager.getInstance().getUserInfo() != null) {
                // Guests (type 0) and every other type open FragmentKeywordConfirm in its create mode.
                // Nothing happens without a current user.
                int loginType = Integer.parseInt(SdkManager.getInstance().getUserInfo().getType());
                if (loginType == GUEST) {//guest
                    switchFragment(FragmentKeywordConfirm.class, FragmentKeywordConfirm.createArguments(FragmentKeywordConfirm.ConfirmMode.CREATE_NEW_GUEST));
                } else {
                    switchFragment(FragmentKeywordConfirm.class, FragmentKeywordConfirm.createArguments(FragmentKeywordConfirm.ConfirmMode.CREATE_NEW_GUEST));
                }
            }
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_legal_item")) {
            LoginRecordManager.getInstance().recordLegalClick();
            if (!TextUtils.isEmpty(SdkManager.getInstance().getLegalUrl())) {
                goToWebViewLoad(1);
            } else {
                ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_other_settings")) {
            LoginRecordManager.getInstance().recordOtherSettingsClick();
            // Other settings opens with no arguments at all.
            switchFragment(FragmentOtherSettings.class, null);
        }

        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_share_create")) {
            switchFragment(FragmentShareCodeCreate.class, getArguments());
        }

        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_share_manager")) {
            LoginRecordManager.getInstance().recordOtherSettingsClick();
            // Same target as the device manager entry, with the share-code flag set to true.
            Bundle bundle = getPreviousBundle();
            bundle.putBoolean("share_code_manager", true);
            switchFragment(FragmentDevicesManager.class, bundle);
        }


        // Requires a current user at click time, read live from SdkManager. The bundle merges the
        // previous bundle, delete_type 0 and the delete-account confirm mode. putAll runs last, so
        // any key it shares with earlier entries takes its value.
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_guest_delete_item") && SdkManager.getInstance().getUserInfo() != null) {
            LoginRecordManager.getInstance().recordGuestDeleteClick(SdkManager.getInstance().getUserInfo().getUid(), DeviceUtil.getNdid(mActivity));
            Bundle bundle = getPreviousBundle();
            bundle.putInt("delete_type", 0);   // type为0，guest删除
            bundle.putAll(FragmentKeywordConfirm.createArguments(FragmentKeywordConfirm.ConfirmMode.DELETE_ACCOUNT));
            switchFragment(FragmentKeywordConfirm.class, bundle);
        }
        // Password reset also requires a current user, whose uid is recorded before switching.
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_pwd_setting") && SdkManager.getInstance().getUserInfo() != null) {
            LoginRecordManager.getInstance().recordPwdSettingClick(SdkManager.getInstance().getUserInfo().getUid());
            switchFragment(FragmentGuestPasswordReset.class, getPreviousBundle());
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_qr_login_item")) {
            // start busPoint
            LoginRecordManager.getInstance().recordEvent("clickQRCodeButton", mCurrentUserInfo.getUid());
            onClickQrLogin();
        }
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_replenishment_item")) {
            switchFragment(FragmentPayReplenishment.class, getPreviousBundle());
        }

        // Built like the dev-log address, but from the regular upload log URL, with "?lang=" and
        // the locale tag appended.
        if (funcImage == ResourceUtils.getDrawableId(mActivity, "global_lib_center_upload_log")) {
            String language = LocaleUtil.toLocaleTag(LocaleUtil.getLocale(mActivity));
            String url = SdkManager.getInstance().getConfig().getUploadLogUrl() + "?lang=" + language;
            ActivitySdkManager.openActivity(mActivity, null, url, false);
        }

    }


    /**
     * 初始化切换账号view
     */
    private void initChangeAccount() {
        // The order matters. The switch mode is marked and the login state is cleared before the
        // logout listener is told "ui_switch", so the listener already sees a logged-out SDK. Then
        // this screen finishes and any activity SDK pages are closed.
        mBtnCenterChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRecordManager.getInstance().recordSwitchAccountClick();

                SdkManager.getInstance().setSwitchAccount(true);
                SdkManager.getInstance().clearLoginState();

                if(SdkManager.getInstance().getLogoutListener()!=null){
                    SdkManager.getInstance().getLogoutListener().onLogoutSuccess("ui_switch");
                }
                finishSelf();

                ActivitySdkHelper.closeAfterAccountSwitch();
            }
        });
        // When no user is logged in, the button is not clickable and uses the grey background and
        // text. The login look uses the oval button selector and orange text.
        boolean isLogin = mCurrentUserInfo != null;
        mBtnCenterChangeAccount.setClickable(isLogin);
        mBtnCenterChangeAccount.setBackground(isLogin ?
                SkinResUtils.getDrawableById(mActivity, ResourceUtils.getDrawableId(mActivity, "global_lib_oval_btn_selector")) :
                SkinResUtils.getDrawableById(mActivity, ResourceUtils.getDrawableId(mActivity, "global_lib_oval_gray_login_selector")));
        mBtnCenterChangeAccount.setTextColor(isLogin ?
                SkinResUtils.getColorById(mActivity, ResourceUtils.getColorId(mActivity, "global_lib_user_orange_tx")) :
                SkinResUtils.getColorById(mActivity, ResourceUtils.getColorId(mActivity, "global_lib_primary_gray_text")));
    }


    /**
     * Stays null until the first setRecycleView call creates it.
     */
    CenterFunctionAdapter centerFunctionAdapter;

    /**
     * One row of the function list. functionImage is both the icon and the key that
     * setOnItemClickAction matches on, and funcText is the label shown.
     */
    public static class FunctionBean {
        String funcText;
        int functionImage;

        public String getFuncText() {
            return funcText;
        }

        FunctionBean(int functionImage, String funcText) {
            this.functionImage = functionImage;
            this.funcText = funcText;
        }

        public int getFunctionImage() {
            return functionImage;
        }

        public void setFuncText(String funcText) {
            this.funcText = funcText;
        }

        public void setFunctionImage(int functionImage) {
            this.functionImage = functionImage;
        }

    }

    /**
     * 更新数据（用于更新rv_function/user信息）
     * 真正的更新
     */
    private void refreshDataForRefreshView() {
        // Builds the entries in a fixed display order. With no user, only legal and upload log can
        // appear. With a user, the order is: bind, APJ, password, QR, share code, legal, device,
        // new guest, guest delete, other settings, replenishment, upload log. A share-code account
        // fails every other check and sees only legal.
        mFunctionBeans = new ArrayList<>();
        List<Integer> closure = SdkManager.getInstance().getClosedOptions();
        if (mCurrentUserInfo == null) {
            if (!closure.contains(OPTIONS_LEGAL)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_legal_item"), ResourceUtils.getString(mActivity, "global_lib_center_legal_item")));
            }
            // Upload log needs all four conditions: the switch set to 1, a non-empty URL, the
            // option not closed, and the activity SDK available.
            if (SdkManager.getInstance().getConfig().getUploadLogSwitch() == 1 && !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getUploadLogUrl()) && !closure.contains(OPTIONS_LOG) && ActivitySdkManager.isActivitySdkAvailable()) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_upload_log"), ResourceUtils.getString(mActivity, "global_lib_center_upload_log")));
            }
            return;
        }
        // The same parse as in setUserInfoView, with the same NumberFormatException on a
        // non-numeric type.
        int loginType = Integer.parseInt(mCurrentUserInfo.getType());

        if (loginType != SHARE_CODE) {
            //设置绑定账号
            if (!closure.contains(OPTIONS_BIND)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_bind_account"), ResourceUtils.getString(mActivity, "global_lib_center_bind_account")));
            }
            // The APJ settings entry exists only for APJ-type accounts.
            if (loginType == APJ && !closure.contains(OPTIONS_APJ)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_apj_setting"), ResourceUtils.getString(mActivity, "global_lib_center_apj_setting_txt")));
            }
            // 设置密码按钮
            if (loginType == PHONE || loginType == EMAIL) {
                // Phone and email accounts get the password entry only when a public key is
                // present and the option is not closed. Otherwise the reason is logged and the
                // entry is skipped.
                boolean hasPublicKey = !TextUtils.isEmpty(SdkManager.getInstance().getPublicKey());
                if (hasPublicKey && !closure.contains(OPTIONS_PASSWORD)) {
                    mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_pwd_setting"), ResourceUtils.getString(mActivity, "global_lib_set_pwd_item")));
                } else {
                    LogUtils.log(TAG + "login type is " + loginType + ",but hasPublicKey=" + hasPublicKey + ",don't show change pwd item");
                }
            }
        }

        // 是否显示扫码登录，游客不显示

        if (!(loginType == GUEST || loginType == SHARE_CODE || !isSupportQr() || (closure).contains(OPTIONS_QR_LOGIN))) {
            // Reached only for non-guest, non-share-code users on a device that supports QR login,
            // with the QR option not closed.
            mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_qr_login_item"), ResourceUtils.getString(mActivity, "global_lib_center_qr_login_item")));
        }


        // Share-code entries need the feature to be enabled in SdkManager and the user not to be a
        // share-code account.
        if (loginType != SHARE_CODE && SdkManager.getInstance().isShareCodeEnabled()) {
            // The manager and create items are mutually exclusive. isExistShareCode picks one, and
            // it comes from the arguments or from the result of a child page.
            if (isExistShareCode) {

                if (!closure.contains(OPTIONS_SHARE_MANAGER)) {
                    mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_share_manager"), ResourceUtils.getString(mActivity, "global_lib_center_share_manager")));
                }
            } else {

                if (!closure.contains(OPTIONS_SHARE_CREATE)) {
                    mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_share_create"), ResourceUtils.getString(mActivity, "global_lib_center_share_create")));
                }
            }
        }

        // Legal is offered to every logged-in type, including share-code accounts.
        if (!closure.contains(OPTIONS_LEGAL)) {
            mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_legal_item"), ResourceUtils.getString(mActivity, "global_lib_center_legal_item")));
        }

        if (loginType != SHARE_CODE) {
            // Guests never get device management.
            if (loginType != GUEST && !closure.contains(OPTIONS_DEVICE)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_device_manager"), ResourceUtils.getString(mActivity, "global_lib_center_device_manager")));
            }

            // The new-guest entry depends on Constant.isNewGuestEnabled as well as the
            // closed-option list.
            if (Constant.isNewGuestEnabled() && !closure.contains(OPTIONS_NEW_GUEST)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_new_guest"), ResourceUtils.getString(mActivity, "global_lib_center_new_guest")));
            }

            if (isExistGuestAct && !closure.contains(OPTIONS_GUEST_DELETE)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_guest_delete_item"), ResourceUtils.getString(mActivity, "global_lib_center_guest_delete_item")));
            }

            if (!closure.contains(OPTIONS_OTHER_SETING)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_other_settings"), ResourceUtils.getString(mActivity, "global_lib_center_other_settings")));
            }

            // Replenishment appears only when the list is non-null and has at least one item.
            if (SdkManager.getInstance().getReplenishmentList() != null && !SdkManager.getInstance().getReplenishmentList().isEmpty() && !closure.contains(OPTIONS_replenishment)) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_replenishment_item"), ResourceUtils.getString(mActivity, "global_lib_center_replenishment_item")));
            }
            if (SdkManager.getInstance().getConfig().getUploadLogSwitch() == 1 && !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getUploadLogUrl()) && !closure.contains(OPTIONS_LOG) && ActivitySdkManager.isActivitySdkAvailable()) {
                mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_upload_log"), ResourceUtils.getString(mActivity, "global_lib_center_upload_log")));
            }
        }

    }

    /**
     * Ignores the intent's contents and finishes the whole host Activity, not just this fragment.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mActivity.finish();
        }
    };

    /**
     * 发起扫码流程
     */
    private void onClickQrLogin() {
        // 开启扫码
        if (SdkManager.getInstance().getUserInfo() != null) {
            // Scanning starts only while SdkManager has a user. Failures are only logged, and
            // cancel is ignored.
            QrScanHelper.startScan(mActivity, new IGlobalSdkAPICallback.IQrScanResultCallback() {
                @Override
                public void onFail(int code, String message) {
                    LogUtils.e(TAG + code + message);
                }

                @Override
                public void onSuccess(String qrCode) {
                    // A non-empty code is checked with the server before any page opens. An empty
                    // code is logged and dropped.
                    if (!TextUtils.isEmpty(qrCode)) {
                        // 此处需要去请求二维码是否存在，存在展示确认页，不存在直接展示重试
                        requestQrExist(qrCode);
                    } else {
                        LogUtils.e(TAG + "scan qr empty, invalid status");
                    }
                }

                @Override
                public void cancel() {
                }
            });


        }
    }

    private void requestQrExist(final String qrCode) {
        // An exist value of 1 opens the confirm page with the code under "qr_result". Any other
        // value opens the retry page with the not-found text under "qr_scan_error".
        AccountApi.checkQrCodeExist(mActivity, qrCode, new BaseObserver<GuestCodeExist>(mActivity) {
            @Override
            protected void onSuccess(GuestCodeExist responseData) {
                LogUtils.log("---UIObserver---" + "   requestQrExist success : " + responseData.toString());
                Bundle bundle = getPreviousBundle();
                if (responseData.getExist() == 1) { // exist: 0-不存在，1-存在
                    // 存在，展示确认页
                    bundle.putString("qr_result", qrCode);
                    switchFragment(FragmentQrLoginConfirm.class, bundle);
                } else {
                    bundle.putString("qr_scan_error", ResourceUtils.getString(mActivity, "global_lib_qr_code_no_exist_tip"));
                    switchFragment(FragmentQrRetryScan.class, bundle);
                }

            }

            @Override
            protected void onError(int code, String msg) {
                LogUtils.e("---UIObserver---" + "   requestQrExist onError : " + msg);
                // Only network errors give the user a toast. Every other error code is just
                // logged.
                if (code == ResponseObserver.NETWORK_ERROR) {
                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected String setTag() {
                // Tags the request with the host Activity's string form.
                return mActivity.toString();
            }

        });


    }

    /**
     * Type 0 maps to show type 1001 (help), and any other value to 1002. A fresh bundle is used,
     * so nothing from earlier pages is carried along.
     */
    private void goToWebViewLoad(int type) {
        Bundle bundle = new Bundle();
        if (type == 0) {//帮助
            bundle.putInt("webview_show_type", 1001);
        } else {
            bundle.putInt("webview_show_type", 1002);
        }
        switchFragment(FragmentTitleWebView.class, bundle);
    }

    /**
     * 设备是否支持扫码
     *
     * @return true：支持 false：不支持
     */

    private boolean isSupportQr() {
        // Delegates entirely to SdkManager. Nothing on the device is probed here.
        return SdkManager.getInstance().isQrLoginSupported();
    }

    /**
     * Prefers the "game_guest_avatar" drawable when its lookup gives a nonzero id. Otherwise it
     * falls back to the default center avatar.
     */
    private int avatarPlaceholder() {
        int placeHolder = ResourceUtils.getDrawableId(mActivity, "game_guest_avatar");
        if (placeHolder != 0) {
            return placeHolder;
        }
        return ResourceUtils.getDrawableId(mActivity, "global_lib_center_avatar");
    }

    /**
     * 将复制uid图标约束到昵称右侧
     */
    private void relocateCopyUIDImage() {
        // Copies the layout's current constraints, pins the copy icon's start to the name's end,
        // and aligns its top and bottom with the name. This centers it vertically on the name
        // before the set is applied back.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(cLayoutUserInfo);
        constraintSet.connect(mCopyUid.getId(), ConstraintSet.START, mTvCenterName.getId(), ConstraintSet.END);
        constraintSet.connect(mCopyUid.getId(), ConstraintSet.TOP, mTvCenterName.getId(), ConstraintSet.TOP);
        constraintSet.connect(mCopyUid.getId(), ConstraintSet.BOTTOM, mTvCenterName.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(cLayoutUserInfo);
    }


}
