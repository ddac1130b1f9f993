/*
 * The transport under AccountApi. params turns alternating keys and values into a map, post sends
 * that map and parses the envelope, and get fetches a raw body. Both run inside
 * Observable.fromCallable on Schedulers.io(), so a network or parse exception reaches the
 * subscriber's onError instead of being thrown to the caller.
 */
package com.wellevia.global.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.core.bean.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Posts a request to the SDK's server (its address is the serverUrl setting) as a JSON object
 * and hands the answer {"code", "message", "data"} to the observer on the main thread. Each
 * request tells the server of the client (X-Client-Data: Header's JSON in Base64).
 */
class ApiRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One OkHttp client and one Gson serve every request, so connections are pooled and reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Gson sGson = new Gson();

    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments must come in pairs, key first: ("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    static <T> void post(String path, Map<String, String> params, Type dataType, ResponseObserver<T> observer) {
        Observable.fromCallable(() -> {
            // The server URL and header are read inside the callable, on the I/O thread, for each
            // call. The path is appended by plain concatenation, so the URL setting must end with
            // its own slash.
            Request request = new Request.Builder()
                    .url(UpdateConfigManager.getInstance().getServerUrl() + path)
                    .post(RequestBody.create(JSON, sGson.toJson(params)))
                    .header("X-Client-Data", CodingUtils.encode(Header.getHeaderJson()))
                    .build();
            // try-with-resources closes the response once the body string has been read.
            try (okhttp3.Response response = sClient.newCall(request).execute()) {
                JsonObject answer = sGson.fromJson(response.body().string(), JsonObject.class);
                JsonElement data = answer.get("data");
                // Missing or JSON-null data gives null; otherwise Gson converts it to dataType.
                // code and message must both be present, or the lookup fails and the error goes to
                // onError.
                T value = data == null || data.isJsonNull() ? null : sGson.<T>fromJson(data, dataType);
                return new ResponseObserver.Response<>(answer.get("code").getAsInt(),
                        answer.get("message").getAsString(), value);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The body of a GET of that address (on an I/O thread); the caller reads and closes it.
     */
    static Observable<ResponseBody> get(String url) {
        return Observable.fromCallable(() -> {
            okhttp3.Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status closes the response here, since the caller never receives it, and
            // is reported as an IOException.
            if (!response.isSuccessful()) {
                response.close();
                throw new java.io.IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body();
        }).subscribeOn(Schedulers.io());
    }
}
