/*
 * Shares a link or an image from the activity page to another platform. handleAction maps the
 * page's platform and message type to the numbers the share builder takes. Link shares go straight
 * to shareOnPlatform, while image shares first download the image into a cache file and turn it
 * into a FileProvider URI. Every path ends by answering the page with 0 success, -1 failure or -2
 * cancel.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.utils.FileUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsShareParam;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.web.callback.ResultCallBack;
import com.wellevia.global.share.factory.ShareObj;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 分享处理
 */
public class ShareActionProcessor extends BaseActionProcessor<JsShareParam> {

    @Override
    protected Type getDataType() {
        return new TypeToken<JsActionBean<JsShareParam>>() {
        }.getType();
    }

    @Override
    protected void handleAction(Context context, JsShareParam jsShareParam, ResultCallBack receivedCallback) {
        String webLink = jsShareParam.getWebPageURL();
        int platformType;
        // scene stays 0 unless the page sends platform type 0, the only case that sets it to 1.
        int scene = 0;
        // Page platform types map as 0 to 12 with scene 1, 1 to 12 with scene 0, 2 to 1, 3 to 16,
        // 4 to 9, 5 to 4, and any other value to 3; so 0 and 1 reach the same platform number but
        // differ in scene.
        if (jsShareParam.getPlatformType() == 0) {
            scene = 1;
            platformType = 12;
        } else if (jsShareParam.getPlatformType() == 1) {
            platformType = 12;
        } else if (jsShareParam.getPlatformType() == 2) {
            platformType = 1;
        } else if (jsShareParam.getPlatformType() == 3) {
            platformType = 16;
        } else if (jsShareParam.getPlatformType() == 4) {
            platformType = 9;
        } else if (jsShareParam.getPlatformType() == 5) {
            platformType = 4;
        } else {
            platformType = 3;
        }
        // Message type 1 selects share type 2, the image path; every other value gives 0, the link
        // path.
        int shareType = 0;
        if (jsShareParam.getMessageType() == 1) {
            shareType = 2;
        }
        if (shareType == 2) {
            // An image share needs an image URL; without one the page gets -1 at once and the web
            // link is never checked.
            if (TextUtils.isEmpty(jsShareParam.getImageURL())) {
                LogUtils.e(getTag() + "share image, but imageURL is empty");
                receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                return;
            }
            shareImageFromUrl(context, platformType, jsShareParam.getImageURL(), scene, receivedCallback);
            return;
        }
        if (TextUtils.isEmpty(webLink)) {
            LogUtils.e(getTag() + "share link, but link is empty");
            receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            return;
        }
        shareOnPlatform(context, new ShareObj.Builder()
                .setSharePlatform(platformType)
                .setShareType(shareType)
                .setWebLink(webLink)
                .setShareScene(scene)
                .build(), receivedCallback);
    }

    /**
     * Downloads the image, writes it to a cache file and shares it. The page's result comes from
     * the share callback, or directly as -1 when the download or save fails.
     */
    private void shareImageFromUrl(Context context, int platform, String urlpath, int scene, final ResultCallBack receivedCallback) {
        // The file name is fixed, so each image share overwrites the previously cached image.
        final File imageFile = new File(FileUtils.getImageCacheDir(context), "shareImage.jpg");
        io.reactivex.Observable<Boolean> saving =
                AccountApi.downloadFile(context, urlpath)
                        .observeOn(Schedulers.io())
                        .map(responseBody -> FileUtils.saveStreamToFile(imageFile, responseBody.byteStream(), false));
        // Results are handled on the main thread, where the FileProvider and share calls below
        // run.
        saving.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean saved) {
                // A null or false save result counts as failure, just as an error in onError does.
                if (saved != null && saved) {
                    // The authority is the package name plus .globalSDK.fileProvider. It must
                    // match a FileProvider that the app declares for the cache directory, or
                    // getUriForFile throws.
                    Uri imgUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".globalSDK.fileProvider",
                            imageFile);
                    shareImageUri(context, platform, imgUri, scene, receivedCallback);
                } else {
                    LogUtils.e("-ShareActionProcessor-unknown error on save image");
                    receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("-ShareActionProcessor-unknown error on save image");
                receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }
        });
    }

    private void shareImageUri(Context context, int platform, Uri imgUri, int scene, final ResultCallBack receivedCallback) {
        shareOnPlatform(context, new ShareObj.Builder()
                .setSharePlatform(platform)
                .setShareType(2)
                .setImgUri(imgUri)
                .setShareScene(scene)
                .build(), receivedCallback);

    }

    /**
     * Turns the share callback into the page's result: 0 for success, -1 for failure, -2 for
     * cancel.
     */
    private void shareOnPlatform(Context context, ShareObj shareObj, final ResultCallBack receivedCallback) {
        GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(context, shareObj, new IGlobalSdkAPICallback.IShareCallback() {
            @Override
            public void onShareSuccess() {
                receivedCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }

            @Override
            public void onShareFail() {
                receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onShareCancel() {
                receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-2, "cancel"));
            }
        });
    }
    @Override
    protected String getTag() {
        return "-ShareActionProcessor-";
    }
}
