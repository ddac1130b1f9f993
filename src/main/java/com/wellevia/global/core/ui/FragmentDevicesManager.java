/*
 * Loads one of two lists from the account server, chosen once from the arguments, and rebuilds its
 * rows from scratch on every reply. Each row's remove button sends the matching remove request,
 * and its success runs load again, so the list shows the server's state after each removal.
 * mHasShareCodes starts from the user center's argument and changes only on a share-code load;
 * back hands it over with the refresh flag. Every failed request goes to PlatformManager.onFail.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.adapter.UserCenterRows;
import com.wellevia.global.core.bean.DeviceInfo;
import com.wellevia.global.core.bean.ShareCodeInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.PlatformManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

import java.util.List;

/**
 * The devices the account was logged in on ("share_code_manager" false) or its share codes
 * (true), each removable. Going back from the share codes has the user center redraw with
 * whether any are left.
 */
public class FragmentDevicesManager extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_uc_title", type = "id")
    SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_uc_text", type = "id")
    TextView mText;
    @ViewMapping(str_ID = "global_uc_list", type = "id")
    LinearLayout mList;

    /**
     * Selects which list this screen shows; fixed in onInitData.
     */
    private boolean mShareCodes;
    /**
     * Starts as the user center's value, then follows the last loaded share-code list.
     */
    private boolean mHasShareCodes;
    /**
     * Must be non-null before load runs, since every request reads its uid and token.
     */
    private UserInfo mUser;

    @Override
    protected String getLayoutId() {
        return "global_fragment_uc_list";
    }

    @Override
    protected void onInitData() {
        // Missing arguments mean the device list and no share codes.
        mShareCodes = getArguments() != null && getArguments().getBoolean("share_code_manager");
        mHasShareCodes = getArguments() != null && getArguments().getBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE);
        mUser = SdkManager.getInstance().getUserInfo();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        UserCenterRows.title(mTitle, ResourceUtils.getString(mActivity,
                mShareCodes ? "global_lib_center_share_manager" : "global_lib_center_device_manager"), this::onBackPressed);
        // The empty text is set once here; show only shows or hides it.
        mText.setText(ResourceUtils.getString(mActivity, "global_uc_empty"));
        load();
    }

    private void load() {
        if (mShareCodes) {
            AccountApi.getShareCodes(mActivity, mUser.getUid(), mUser.getToken(), new Observer<List<ShareCodeInfo>>() {
                @Override
                protected void onSuccess(List<ShareCodeInfo> codes) {
                    // show runs before rows are added: it clears the old rows and shows the empty
                    // text only for zero items, e.g. 0 codes shows it and 3 codes hide it.
                    show(codes.size());
                    // Updated on every load, so a reload after the last code is removed sets it to
                    // false.
                    mHasShareCodes = !codes.isEmpty();
                    for (ShareCodeInfo code : codes) {
                        // Each lambda captures its own code, so a button removes only the entry of
                        // its own row.
                        addRemovable(code.getShareCode(), () -> AccountApi.removeShareCode(mActivity,
                                mUser.getUid(), mUser.getToken(), code.getShareCode(), new Removed()));
                    }
                }
            });
        } else {
            AccountApi.getDevices(mActivity, mUser.getUid(), mUser.getToken(), new Observer<List<DeviceInfo>>() {
                @Override
                protected void onSuccess(List<DeviceInfo> devices) {
                    show(devices.size());
                    for (DeviceInfo device : devices) {
                        // The row text joins the model and the device id with a space; the device
                        // id, not the model, goes to removeDevice.
                        addRemovable(device.getModel() + " " + device.getDeviceId(), () -> AccountApi.removeDevice(
                                mActivity, mUser.getUid(), mUser.getToken(), device.getDeviceId(), new Removed()));
                    }
                }
            });
        }
    }

    private void show(int count) {
        mList.removeAllViews();
        // With entries, the empty text is GONE rather than INVISIBLE, so it takes no space.
        mText.setVisibility(count == 0 ? TextView.VISIBLE : TextView.GONE);
    }

    private void addRemovable(String text, Runnable remove) {
        // A click sends the removal request at once, with no confirmation step.
        UserCenterRows.add(mActivity, mList, text, ResourceUtils.getString(mActivity, "global_uc_remove"), v -> remove.run());
    }

    @Override
    public void onBackPressed() {
        // The device list returns through goBack without a result bundle, so no refresh flag is
        // sent.
        if (!mShareCodes) {
            goBack();
            return;
        }
        Bundle result = getPreviousBundle();
        result.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
        // Reports the last loaded state, e.g. removing both of two codes and reloading sends
        // false.
        result.putBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE, mHasShareCodes);
        goBack(result);
    }

    /**
     * A request of this screen; a failure shows the server's message.
     */
    private abstract class Observer<T> extends BaseObserver<T> {
        /**
         * An inner class, so it can pass the fragment's mActivity to the base constructor.
         */
        Observer() {
            super(mActivity);
        }

        @Override
        protected void onError(int code, String message) {
            PlatformManager.getInstance().onFail(code, message);
        }

        @Override
        protected String setTag() {
            // Tagged with the fragment rather than mActivity, so all of this screen's requests
            // share one tag.
            return FragmentDevicesManager.this.toString();
        }
    }

    private class Removed extends Observer<Object> {
        @Override
        protected void onSuccess(Object data) {
            // Reloads the whole list instead of dropping the row, so the screen shows what the
            // server now holds.
            load();
        }
    }
}
