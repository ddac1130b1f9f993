/*
 * Runs the age check that can stand before a pay and reports how it ended through
 * AgeVerifyCallback. verify either settles at once or opens the server's verification page. It
 * gets the page's address from the given update, or first asks the server for it. On the page two
 * interceptors end the flow: closing the page cancels the pay, while a redirect to the close
 * address asks the server for the result, whose status picks onVerified, onVerifyFailed or
 * onError. Each server request reads the logged-in user again and calls onError, without sending
 * anything, when there is none.
 */
package com.wellevia.global.core.internal.payment.age;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityUrlResult;
import com.wellevia.global.core.bean.user_privacy.KidUpdateAge;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.RedirectCloseInterceptor;
import com.wellevia.global.core.ui.webview.RunOnceRunnable;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Verifies the user's age before a pay: at once when the server already passes it, otherwise on
 * the server's verification page, whose redirect to its close address asks for the result.
 * Closing the page cancels the pay.
 */
public class AgeVerifier {
    private static final String TAG = "---AgeVerifier---";
    /** The pay's age requests carry this optional operation. */
    private static final String OPTIONAL_OPERATION_PAY = "2";

    /**
     * onVerifyFailed carries the server's failing result, from which AgeRetryState.parse reads the
     * input type and country asked for next.
     */
    public interface AgeVerifyCallback {
        void onVerified();

        void onVerifyFailed(AgeAuthenticityResult result);

        void onCancelPay();

        void onError();
    }

    /**
     * Goes on from the server's answer to the age the user gave, or, with a null answer, from the
     * age the server holds, whose verification page it asks for first.
     */
    public void verify(Activity activity, KidUpdateAge kidUpdateAge, AgeVerifyCallback callback) {
        if (kidUpdateAge == null) {
            requestVerificationPage(activity, callback);
            return;
        }
        // Because of the null check, a status that fromString leaves null ends in onError even
        // when a URL is present; PASS needs no URL and is reported before verify returns.
        KidUpdateAge.Status status = KidUpdateAge.Status.fromString(kidUpdateAge.getStatus());
        if (status == KidUpdateAge.Status.PASS) {
            callback.onVerified();
        } else if (status != null && !TextUtils.isEmpty(kidUpdateAge.getUrl())) {
            openVerificationPage(activity, kidUpdateAge.getUrl(), kidUpdateAge.getCloseUrl(), callback);
        } else {
            LogUtils.e(TAG + "no verification for " + kidUpdateAge);
            callback.onError();
        }
    }

    private void requestVerificationPage(Activity activity, AgeVerifyCallback callback) {
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo == null) {
            callback.onError();
            return;
        }
        // The request carries the pay's optional operation and is tagged with the activity's
        // string; a reply without a page address counts as an error, just like a failed request.
        UserAgeApi.getAgeAuthenticityUrl(activity, userInfo.getUid(), userInfo.getToken(), "", OPTIONAL_OPERATION_PAY,
                new ApiResponseObserver<AgeAuthenticityUrlResult>(activity) {
                    @Override
                    protected void onSuccess(AgeAuthenticityUrlResult data) {
                        if (data == null || TextUtils.isEmpty(data.getUrl())) {
                            callback.onError();
                        } else {
                            openVerificationPage(activity, data.getUrl(), data.getCloseUrl(), callback);
                        }
                    }

                    @Override
                    protected void onError(int code, String message) {
                        LogUtils.e(TAG + "getAgeAuthenticityUrl fail: code:" + code + " errorMsg:" + message);
                        callback.onError();
                    }

                    @Override
                    protected String setTag() {
                        return activity.toString();
                    }
                });
    }

    private void openVerificationPage(Activity activity, String url, String closeUrl, AgeVerifyCallback callback) {
        // One RunOnceRunnable is made per opened page and wraps the result request, so every
        // redirect match on this page goes through the same runner.
        RunOnceRunnable requestResult = new RunOnceRunnable(() -> requestResult(activity, callback));
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        // Closing the page is recorded and becomes a cancelled pay, not a failed check.
        interceptors.add(new CloseWebViewInterceptor(() -> {
            RecordManager.getInstance().recordAgeAuthenticityWebViewClose(OPTIONAL_OPERATION_PAY);
            callback.onCancelPay();
        }));
        // With no close address the redirect interceptor gets an empty list rather than a list
        // holding a null or blank entry.
        List<String> closeUrls = TextUtils.isEmpty(closeUrl) ? Collections.emptyList() : Collections.singletonList(closeUrl);
        interceptors.add(new RedirectCloseInterceptor(closeUrls, matchedUrl -> {
            RecordManager.getInstance().recordAgeAuthenticityRedirectClose(OPTIONAL_OPERATION_PAY);
            requestResult.run();
        }));
        // The open is recorded before the page starts, and the open, close and redirect records of
        // one page all carry the pay's operation value.
        RecordManager.getInstance().recordAgeAuthenticityWebViewOpen(OPTIONAL_OPERATION_PAY);
        WebViewProxyActivity.openUrl(activity, url, true, interceptors);
    }

    private void requestResult(Activity activity, AgeVerifyCallback callback) {
        // The user is read when the redirect arrives, not when the page opened; with nobody logged
        // in, no request is sent.
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo == null) {
            callback.onError();
            return;
        }
        UserAgeApi.getAgeAuthenticityResult(activity, userInfo.getUid(), userInfo.getToken(), "", OPTIONAL_OPERATION_PAY,
                new ApiResponseObserver<AgeAuthenticityResult>(activity) {
                    @Override
                    protected void onSuccess(AgeAuthenticityResult data) {
                        // A null reply gives a null status and ends in onError; the record holds 1
                        // when isPass accepts the reply, 0 otherwise, apart from which branch is
                        // taken.
                        AgeAuthenticityResult.Status status = data == null ? null : AgeAuthenticityResult.Status.fromString(data.getStatus());
                        RecordManager.getInstance().recordAgeAuthenticityResult(AgeAuthenticityResult.isPass(data) ? "1" : "0");
                        if (status == AgeAuthenticityResult.Status.PASS) {
                            callback.onVerified();
                        } else if (status == AgeAuthenticityResult.Status.FAIL) {
                            // The failing result is handed on whole, so the caller can parse the
                            // input type and country asked for next.
                            callback.onVerifyFailed(data);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    protected void onError(int code, String message) {
                        LogUtils.e(TAG + "getAgeAuthenticityResult fail: code:" + code + " errorMsg:" + message);
                        callback.onError();
                    }

                    @Override
                    protected String setTag() {
                        return activity.toString();
                    }
                });
    }
}
