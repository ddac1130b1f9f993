/*
 * Singleton that fetches activity data. requestActivityData builds a sorted parameter map, derives
 * a cache key from it, and adds an HMAC signature when a key is given. It then answers from the
 * cache or fetches on the IO scheduler; either way, the body is parsed and delivered on the main
 * thread. Only answers whose code is 0 are cached. override skips the cache read but still stores
 * the fresh answer.
 */
package com.wellevia.global.core.web.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.web.ActivitySDK;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asks the server for activity data, signed with the app's key: the parameters, the app id, the
 * channel and media ids, sorted by name as "name=value&...", with HMAC-SHA256 in hex as "sign".
 * Answers are kept by address and parameters until a request overrides them. The listener hears
 * on the main thread.
 */
public class ActivityDataManager {
    private static final ActivityDataManager sInstance = new ActivityDataManager();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Access is synchronized on the map, because reads happen on the caller's thread and writes
     * happen on the main thread.
     */
    private final Map<String, String> mCache = new HashMap<>();

    public static ActivityDataManager getInstance() {
        return sInstance;
    }

    /**
     * The sign parameter is the HMAC key for the request, not a finished signature.
     */
    public void requestActivityData(Context context, String postUrl, String appId, String sign,
                                    HashMap<String, String> params, boolean usePostParam, boolean override,
                                    String channelId, String mediaId,
                                    ActivitySDK.OnActivityDataListener listener) {
        // A TreeMap keeps names sorted, which canonical relies on. The appId, channelId and
        // mediaId values overwrite any caller params of the same names.
        TreeMap<String, String> request = new TreeMap<>();
        if (params != null) {
            request.putAll(params);
        }
        request.put("appId", appId);
        putIfSet(request, "channelId", channelId);
        putIfSet(request, "mediaId", mediaId);
        // The key is built before the signature is added, so signing does not change it. For
        // example, params {b=2, a=1}, appId "42" and no channel or media give
        // "URL?a=1&appId=42&b=2".
        String cacheKey = postUrl + "?" + canonical(request);
        if (!TextUtils.isEmpty(sign)) {
            // The signature covers the same canonical text the cache key used, and is then added
            // to the sent map under "sign".
            request.put("sign", sign(canonical(request), sign));
        }
        String cached;
        synchronized (mCache) {
            cached = override ? null : mCache.get(cacheKey);
        }
        // A cached body still goes through observeOn, so the listener is always called later on
        // the main thread, never synchronously.
        Observable<String> answer = cached != null ? Observable.just(cached)
                : Observable.fromCallable(() -> fetch(postUrl, request, usePostParam)).subscribeOn(Schedulers.io());
        answer.observeOn(AndroidSchedulers.mainThread()).subscribe(body -> {
            JSONObject json = new JSONObject(body);
            // A missing code counts as -1, which is a failure.
            if (json.optInt("code", -1) == 0) {
                synchronized (mCache) {
                    mCache.put(cacheKey, body);
                }
                listener.onSuccess(json.optString("data"));
            } else {
                listener.onFail(json.optInt("code", -1), json.optString("message"));
            }
        }, error -> {
            // Network failures and exceptions thrown while handling the body end here, and the
            // listener hears code -1.
            LogUtils.e("ActivityDataManager request " + postUrl + " failed", error);
            listener.onFail(-1, error.getMessage());
        });
    }

    /**
     * Runs on an IO thread. With usePostParam the map is sent as a JSON object body; otherwise
     * each entry becomes a query parameter. The body is returned whatever the HTTP status, and the
     * code field decides success.
     */
    private String fetch(String url, Map<String, String> request, boolean usePostParam) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (usePostParam) {
            builder.url(url).post(RequestBody.create(JSON, new JSONObject(request).toString()));
        } else {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : request.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(uri.build().toString());
        }
        try (okhttp3.Response response = mClient.newCall(builder.build()).execute()) {
            return response.body().string();
        }
    }

    private static void putIfSet(Map<String, String> map, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(name, value);
        }
    }

    private static String canonical(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example, {a=1, b=2} becomes "a=1&b=2"; values are not URL-encoded.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    private static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Each of the 32 MAC bytes becomes two lowercase hex digits, with negative bytes
                // printed as their unsigned value, for 64 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Algorithm and key errors are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
