/*
 * Sends crash data to the report service and to a COS bucket over OkHttp. initNet fixes the three
 * endpoint URLs. initApp then posts app info to the start endpoint and, on success, stores the COS
 * credentials, storage path and host that the uploads read later. reportCrash PUTs the dump file
 * to COS with a signed Authorization header and then hands off to reportExtraFile, each of whose
 * branches ends in uploadCrashJson, which posts the dump's JSON to the attach endpoint. traceCrash
 * posts a trace record synchronously, never on the main thread.
 */
package com.wellevia.android.library.crashsdk.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.wellevia.android.common.moshi.JsonAdapter;
import com.wellevia.android.common.moshi.Moshi;
import com.wellevia.android.common.okhttp3.Call;
import com.wellevia.android.common.okhttp3.Callback;
import com.wellevia.android.common.okhttp3.ConnectionSpec;
import com.wellevia.android.common.okhttp3.FormBody;
import com.wellevia.android.common.okhttp3.Headers;
import com.wellevia.android.common.okhttp3.MediaType;
import com.wellevia.android.common.okhttp3.OkHttpClient;
import com.wellevia.android.common.okhttp3.Request;
import com.wellevia.android.common.okhttp3.Response;
import com.wellevia.android.library.crashsdk.log.Logger;
import com.wellevia.android.library.crashsdk.net.dynamic.DumpFile;
import com.wellevia.android.library.crashsdk.net.json.CosCredentialsJSON;
import com.wellevia.android.library.crashsdk.net.json.DataJSON;
import com.wellevia.android.library.crashsdk.net.json.PostInitJSON;
import com.wellevia.android.library.crashsdk.net.json.ResponseJSON;
import com.wellevia.android.library.crashsdk.net.json.TraceJSON;
import com.wellevia.android.library.crashsdk.sys.Constant;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.utils.CryptoUtils;
import com.wellevia.android.library.crashsdk.utils.PrefUtils;
import com.wellevia.android.library.crashsdk.utils.TextFormat;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * As an enum singleton, INSTANCE is built once by the JVM, so every caller shares the three
 * clients and the COS state below.
 */
public enum  NetCoreAPI {
    INSTANCE;

    /**
     * Set by initNet. An empty or null argument falls back to the chosen Net constant's URL.
     */
    public String URL_BASE;
    public static final String START_PATH = "/crash/v2/start";
    public static final String ATTACH_PATH = "/crash/v2/attach";
    public static final String TRACE_PATH = "/crash/v2/trace";

    /**
     * These are built by initNet from URL_BASE plus the paths above and stay null until it runs.
     * initNet must therefore come before initApp, uploadCrashJson and sendTrace.
     */
    public static String startUrl;
    public static String attachUrl;
    public static String traceUrl;
    public static  Logger log = Logger.getLogger("CrashSDK.NetCoreAPI");

    /**
     * The default client carries the COS PUTs and the attach post. initApp uses the init client
     * and sendTrace uses the trace client.
     */
    private final OkHttpClient mOkHttpClient;
    private final OkHttpClient mOkHttpInitClient;
    private final OkHttpClient mOkHttpTraceClient;

    /**
     * Written by a successful initApp callback on an OkHttp thread and read by the signing methods
     * and reportCrash. getCosTimeRange and the header builders dereference cosCredentialsJSON
     * without a null check, so credentials must already have been parsed.
     */
    private CosCredentialsJSON cosCredentialsJSON;
    private String cosStoragePath;
    /**
     * Stays empty until initApp receives both a bucket name and a region. reportCrash returns
     * without uploading while it is empty.
     */
    private String QCloudHost;

    public static final MediaType MEDIA_TYPE_OCTETSTREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    /**
     * Default service bases. initNet reads getURL only when it is given no explicit url.
     */
    public enum Net {
        NET_MAINLAND("https://log-mainland.example"),
        NET_OVERSEA("https://log-oversea.example");

        private final String URL;

        Net(String url) {
            URL = url;
        }

        public String getURL() {
            return URL;
        }
    }

    /**
     * The three clients share TLS specs, the socket factory, the hostname check and request
     * logging. They differ in timeouts (15 s, 15 s, 3 s) and in the count passed to
     * RetryInterceptor (5, 10, 1).
     */
    NetCoreAPI() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor(5))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                .sslSocketFactory(createSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();
        mOkHttpInitClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor(10))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                .sslSocketFactory(createSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();
        // The short 3 s timeouts keep the blocking execute() in sendTrace brief.
        mOkHttpTraceClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .addNetworkInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor(1))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                .sslSocketFactory(createSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();
    }

    /**
     * Joins the start and expiry times with a semicolon: start 100 and expiry 200 give "100;200".
     * The same string feeds the key signature, the string to sign and both time fields of the auth
     * header.
     */
    public final String getCosTimeRange() {
        return cosCredentialsJSON.getStartTime() + ";" + cosCredentialsJSON.getExpiredTime();
    }

    /**
     * Empty host names are rejected. Otherwise the list is empty, so contains is false and the
     * result is whatever the platform's default verifier returns.
     */
    public final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if(TextUtils.isEmpty(hostname)){
                    return false;
                }else{
                    List<String> hostNameList = Arrays.asList();
                    return !hostNameList.contains(hostname)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }
        };
    }

    /**
     * Builds a TLS context on the default trust manager. If the algorithm is missing or init
     * fails, the exception is printed and null is returned.
     */
    public final SSLSocketFactory createSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }

    public final X509TrustManager createTrustManager() {
        // Trust manager backed by the platform's default trust store
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first X509 manager the factory offers. If there is none, or the factory
            // throws, the method ends in IllegalStateException, which inside the enum constructor
            // would stop the enum from initializing.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    /**
     * Derives the signing key as the hex of CryptoUtils.hmacSha1 over the time range and the
     * temporary secret key. It returns null when the HMAC returns null.
     */
    public final String buildSignature() {
        byte[] key  = CryptoUtils.hmacSha1(this.getCosTimeRange(), this.cosCredentialsJSON.getCredentials().getTmpSecretKey());
        if (key !=null){
            byte[] sign = CryptoUtils.toHex(key);
            return new String(sign);
        }
        return null;
    }

    /**
     * Returns the hex HMAC-SHA1 of stringToSign under the value passed as signature, which
     * buildAuthorization takes from buildSignature. A null HMAC yields an empty string.
     */
    public final String signString(String stringToSign, String signature) {
        byte [] mac = CryptoUtils.hmacSha1(stringToSign, signature);
        if(mac != null){
            byte [] hex = CryptoUtils.toHex(mac);
            return new String(hex);
        }else{
            return "";
        }
    }

    // COS request signature: the formatted PUT request is hashed and combined with the key time range
    public final String buildStringToSign(File file, String md5sum, String path) {
        String signatureTime = this.getCosTimeRange();

        // A path "a/b.dmp" becomes "/a/b.dmp" before CryptoUtils.encodeUrlPath is applied.
        String formatPath = "/" + path ;
        formatPath = CryptoUtils.encodeUrlPath(formatPath);
        // Empty because the PUT has no query parameters, which matches the empty q-url-param-list
        // in buildAuthHeader.
        String formatParameters = "";
        // The pairs follow the order of q-header-list (content-length;content-md5;host), so a
        // 1024-byte file gives content-length=1024. reportCrash and reportExtraFile pass the same
        // MD5 and host that they put in the request headers.
        String formatHeaders =
                "content-length=" + String.valueOf(file.length())+
                "&content-md5=" + CryptoUtils.urlEncode(md5sum) +
                "&host=" + QCloudHost;
        // Method, path, parameters and headers, each followed by a newline. The parameters line is
        // empty.
        String formatString = "put\n" + formatPath + "\n" + formatParameters + "\n" + formatHeaders + "\n";
        // Only the SHA-1 hex of the request description enters the final string, after the
        // algorithm name and the time range.
        String sha1edFormatString = CryptoUtils.sha1Hex(formatString);
        return  "sha1" + "\n" +
                signatureTime  + "\n" +
                sha1edFormatString + "\n";

    }

    /**
     * Two HMAC steps: the key comes from the time range and the secret key, and the signature
     * comes from the request description under that key.
     */
    public final String buildAuthorization(File file, String md5sum, String path) {
        String stringToSign = this.buildStringToSign(file,md5sum,path);
        String signKey = this.buildSignature();
        return this.signString(stringToSign,signKey);
    }

    /**
     * q-ak is the temporary secret id, and both time fields reuse getCosTimeRange. q-header-list
     * names the three headers hashed in buildStringToSign, so changing one list means changing the
     * other.
     */
    public final String buildAuthHeader(File file, String md5sum, String path) {
        return   "q-sign-algorithm=" + "sha1"+
                "&q-ak=" + this.cosCredentialsJSON.getCredentials().getTmpSecretId() +
                "&q-sign-time=" + this.getCosTimeRange() +
                "&q-key-time=" + this.getCosTimeRange() +
                "&q-header-list=content-length;content-md5;host"  +
                "&q-url-param-list="+
                "&q-signature=" + this.buildAuthorization(file,md5sum,path);
    }

    /**
     * Posts the app description to startUrl on the init client and reports the outcome through
     * callback, which may be null.
     */
    public void initApp(Context context, final DataCallback<DataJSON> callback) {
        final PostInitJSON requestBody = JSONAPI.generatePostInitJSON(context);
        Request request = new Request.Builder()
                .url(startUrl)
                .post(FormBody.create(MEDIA_TYPE_JSON, JSONAPI.Json2String(requestBody)))
                .build();
        // enqueue runs these callbacks on an OkHttp thread, so the COS fields are written off the
        // caller's thread.
        mOkHttpInitClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.error("/Init.OkHttpClient.onFailure：" + e.getClass().getName() + e.getMessage());
                // handleRequestError maps the exception to 302, 304 or 301.
                handleRequestError(e,callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null bean means parseResponse has already reported the error, or that the
                // callback is null.
                DataJSON bean = parseResponse(response,callback);
                if(bean == null){
                    return;
                }

                // The service can answer yet disable reporting. A false status yields error 103
                // and leaves the COS fields unchanged.
                if(!bean.getStatus()){
                    if(callback != null){
                        callback.onError(103,"init success,but switch turned off");
                    }
                    return;
                }

                String cosCredentialString = bean.getCosCredential();
                if(!TextUtils.isEmpty(cosCredentialString)){
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<CosCredentialsJSON> jsonBeanJsonAdapter = moshi.adapter(CosCredentialsJSON.class);
                    // The credentials and storage path are stored before bucket and region are
                    // checked, so they stay set even when the call ends in error 201.
                    cosCredentialsJSON = jsonBeanJsonAdapter.fromJson(cosCredentialString);

                    log.debug("/Init.CosCredentialString：" + bean.getCosCredential());

                    cosStoragePath = bean.getStoragePath();
                    String bucketName = bean.getBucketName();
                    String region = bean.getRegion();
                    if(bucketName != null && region != null)
                    {
                        // Bucket "b1" and region "r1" replace the two placeholders. QCloudHost is
                        // set only here, and reportCrash checks it before any upload.
                        QCloudHost =  "${bucket}.cos.${region}.myqcloud.com"
                                .replace("${bucket}", bucketName)
                                .replace("${region}", region);
                        if(callback!= null){
                            callback.onSuccess(bean);
                        }
                        return;
                    }
                }
                // Reached when the credential string is empty or when the bucket or region is
                // null.
                if(callback != null){
                    callback.onError(201, "cosCredential is invalid");
                }
            }
        });
    }

    /**
     * An empty or null url selects net's base, so net must be non-null in that case. Each endpoint
     * is the base plus its path: the start endpoint is base + "/crash/v2/start".
     */
    public void initNet(String url, Net net) {
        URL_BASE = url;
        if(TextUtils.isEmpty(URL_BASE)) {
            URL_BASE = net.getURL();
        }
        startUrl = URL_BASE + START_PATH;
        attachUrl = URL_BASE + ATTACH_PATH;
        traceUrl = URL_BASE + TRACE_PATH;
    }

    public final void uploadCrashJson(final DumpFile dumpFile, final String state, final ResultCallback callback) {
        // The state is stored on dumpFile before generatePostUploadJSON runs, so the posted JSON
        // sees it.
        dumpFile.setExtraFileState(state);
        String JSONData = JSONAPI.Json2String(JSONAPI.generatePostUploadJSON(dumpFile));
        log.debug("/Upload.Body.JSONData：" + JSONData);
        Request request = new Request.Builder()
                .url(attachUrl)
                .post(FormBody.create(MEDIA_TYPE_JSON, JSONData))
                .build();
        // callback is used without a null check in both branches, so callers must pass one.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.debug("/Upload.OkHttpClient.onFailure：" + e.getMessage());
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                log.debug("/Upload.OkHttpClient.onResponse：" + response);
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<ResponseJSON> jsonAdapter = moshi.adapter(ResponseJSON.class);
                // Any ResponseJSON that parses counts as success, whatever its code.
                ResponseJSON responseJson = jsonAdapter.fromJson(response.body().string());
                if (responseJson != null) {
                    callback.onSuccess(responseJson);
                    // After a success, PrefUtils is initialised with the static CrashCore context
                    // and the process start time is saved under KEY_PROGRESS_START_TIME.
                    PrefUtils.init(CrashCore.sContext);
                    PrefUtils.put(CrashCore.sContext, PrefUtils.KEY_PROGRESS_START_TIME,CrashCore.sProgressStartTime);
                } else {
                    callback.onError("Response is null");
                }
            }
        });
    }

    /**
     * Uploads the dump to COS and, on success, continues to reportExtraFile. The two early returns
     * and a failed COS PUT all end without calling callback.
     */
    public void reportCrash(final Context context, final DumpFile dumpFile, final ResultCallback callback) {
        if (TextUtils.isEmpty(QCloudHost)) {
            log.warn("QCloudHost is null");
            return;
        }

        // Object key under cosStoragePath. An empty result stops the upload.
        final String dumpFileCosUrl = dumpFile.generateDumpFileCosUrl(context,cosStoragePath);
        if (TextUtils.isEmpty(dumpFileCosUrl)) {
            log.warn("dumpFileCosUrl is null");
            return;
        }

        // The MD5 is computed once and used both in the Content-MD5 header and in the signature,
        // so the two always see the same value.
        final String md5FileContent = CryptoUtils.fileMd5(dumpFile.getDumpFile());
        // Content-Length, Content-MD5 and Host here are the values covered by buildAuthHeader's
        // signed header list. The session token travels with the temporary key.
        Headers headers = new Headers.Builder()
                .add("Host", QCloudHost)
                .add("Content-Type" , MEDIA_TYPE_OCTETSTREAM.toString())
                .add("Content-Length", dumpFile.getDumpFile().length() + "")
                .add("Content-MD5", md5FileContent)
                .add("Authorization", buildAuthHeader(dumpFile.getDumpFile(),md5FileContent,dumpFileCosUrl))
                .add("x-cos-security-token", cosCredentialsJSON.getCredentials().getSessionToken())
                .build();
        Request request = new Request.Builder()
                .url("https://" + QCloudHost + "/" + dumpFileCosUrl)
                .headers(headers)
                .put(FormBody.create(MEDIA_TYPE_OCTETSTREAM, dumpFile.getDumpFile()))
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.debug("/Upload.COS.Result：fail" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing first releases the connection. The status and headers stay readable on
                // the Response object.
                response.close();
                // Success requires a 2xx status and no x-cos-trace-id header. Only then is the COS
                // URL recorded and the extra file handled.
                if (response.isSuccessful() && response.header("x-cos-trace-id") == null) {
                    log.debug("/Upload.COS.Result：success");
                    dumpFile.setDumpFileCosUrl(dumpFileCosUrl);
                    reportExtraFile(context,dumpFile,callback);
                } else {
                    log.debug("/Upload.COS.Result：fail"
                            + " code = " + response.code()
                            + " request id = " + response.header("x-cos-request-id")
                            + " trace-id = " + response.header("x-cos-trace-id"));
                }
            }
        });
    }

    /**
     * Decides whether an extra file goes to COS and rewrites the extra-file state to record the
     * outcome. Every branch finishes with uploadCrashJson, so the attach post happens once the
     * decision or the upload is done.
     */
    public final void reportExtraFile(final Context context, final DumpFile dumpFile, final ResultCallback callback ) {
        String extraFileState = "";
        String originalName = "";
        // If getExtraFileInfo fails, the catch leaves both values as empty strings, which the
        // checks below treat as missing.
        try {
            extraFileState = dumpFile.getExtraFileInfo().getExtraFileState();
            originalName = dumpFile.getExtraFileInfo().getExtraFileName();
        } catch (Exception e) {
            log.warn("/reportExtraFile get originalName or extraFileState failed,e=", e);
            e.printStackTrace();
        }

        // With no state there is no earlier error info, so the rebuilt state starts from an empty
        // string and is marked kOther.
        if (TextUtils.isEmpty(extraFileState)) {
            log.warn("/reportExtraFile extraFileState is null");
            String extraFileStateRes = TextFormat.buildExtraFileState("",
                    Constant.ExtraFileErrorState.kOther,
                    "reportExtraFile get extraFileState failed");
            //上传退出日志
            uploadCrashJson(dumpFile, extraFileStateRes, callback);
            return;
        }

        // When needsExtraFileUpload reports that no upload is wanted, the state is posted
        // unchanged.
        if (!TextFormat.needsExtraFileUpload(extraFileState)) {
            log.debug("/reportExtraFile extraFileState is :" + extraFileState);
            //上传退出日志
            uploadCrashJson(dumpFile, extraFileState,callback);
            return;
        }

        // The error info taken from the current state is carried into every rebuilt state below,
        // whatever the outcome.
        final String finalErrorInfo = TextFormat.parseErrorInfo(extraFileState);

        if (TextUtils.isEmpty(originalName)) {
            log.warn("/reportExtraFile originalName is null");
            String extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                    Constant.ExtraFileErrorState.kOther,
                    "reportExtraFile get originalName failed");
            //上传退出日志
            uploadCrashJson(dumpFile,extraFileStateRes , callback);
            return;
        }

        // Each check that fails before the PUT marks the state kOther with its own message and
        // posts it without contacting COS.
        if (dumpFile.getExtraFile() == null || !dumpFile.getExtraFile().exists()) {
            log.warn("/ExtraFile is null or !exists");
            String extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                    Constant.ExtraFileErrorState.kOther,
                    "reportExtraFile extraFile is no-existent.");
            //上传退出日志
            uploadCrashJson(dumpFile, extraFileStateRes, callback);
            return;
        }

        if (!dumpFile.getExtraFile().isFile() || !dumpFile.getExtraFile().canRead()) {
            log.warn("/ExtraFile is not file or can not read");
            String extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                    Constant.ExtraFileErrorState.kOther,
                    "reportExtraFile extraFile is not a file ,or can not read.");
            uploadCrashJson(dumpFile,extraFileStateRes , callback);
            return;
        }

        // Key for the extra file under cosStoragePath, built from originalName. An empty result is
        // marked kOther.
        final String extraFileCosUrl = dumpFile.generateExtraFileCosUrl(context,cosStoragePath,originalName);
        if (TextUtils.isEmpty(extraFileCosUrl)) {
            String extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                    Constant.ExtraFileErrorState.kOther,
                    "reportExtraFile generateExtraFileCosUrl failed");
            uploadCrashJson(dumpFile,extraFileStateRes , callback);
            return;
        }
        // The extra file uses the same signing scheme as the dump upload.
        final String md5ExtraFileContent = CryptoUtils.fileMd5(dumpFile.getExtraFile());
        Headers headers = new Headers.Builder()
                .add("Host", QCloudHost)
                .add("Content-Type" , MEDIA_TYPE_OCTETSTREAM.toString())
                .add("Content-Length", dumpFile.getExtraFile().length() + "")
                .add("Content-MD5", md5ExtraFileContent)
                .add("Authorization", buildAuthHeader(dumpFile.getExtraFile(),md5ExtraFileContent,extraFileCosUrl))
                .add("x-cos-security-token", cosCredentialsJSON.getCredentials().getSessionToken())
                .build();
        Request request = new Request.Builder()
                .url("https://" + QCloudHost + "/" + extraFileCosUrl)
                .headers(headers)
                .put(FormBody.create(MEDIA_TYPE_OCTETSTREAM, dumpFile.getExtraFile()))
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.debug("/Upload.COS.Extra.Result：fail" + e.getMessage());
                // A network failure becomes kBadUpload with the exception message and is then
                // posted.
                String extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                        Constant.ExtraFileErrorState.kBadUpload,
                        "reportExtraFile HTTP failed:" + e.getMessage());
                uploadCrashJson(dumpFile,extraFileStateRes , callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                String extraFileStateRes;
                // The success rule is the same as for the dump PUT. Only success sets kNormal and
                // records the extra file's COS URL.
                if (response.isSuccessful() && response.header("x-cos-trace-id") == null) {
                    log.debug("/Upload.COS.Extra.Result：success");
                    extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                            Constant.ExtraFileErrorState.kNormal);
                    dumpFile.setExtraFileCosUrl(extraFileCosUrl);
                } else {
                    log.debug("/Upload.COS.Extra.Result：fail"
                            + " code = " + response.code()
                            + " request id = " + response.header("x-cos-request-id")
                            + " trace-id = " + response.header("x-cos-trace-id"));
                    // A non-success status becomes kBadUpload and carries the HTTP code.
                    extraFileStateRes = TextFormat.buildExtraFileState(finalErrorInfo,
                            Constant.ExtraFileErrorState.kBadUpload,
                            "reportExtraFile HTTP failed,code:" + response.code());
                }
                // Runs for both outcomes, so the attach post follows every completed extra-file
                // response.
                uploadCrashJson(dumpFile,extraFileStateRes , callback);
            }
        });

    }

    /**
     * Turns an init response into its data object or reports exactly one error. The codes are 201
     * for a missing response, body or JSON, 300 for a non-2xx status, and 200 for a non-zero
     * service code with its message. Data is returned only when the code is 0.
     */
    public final DataJSON parseResponse(Response response,final DataCallback<DataJSON> callback) {
        // Without a callback it returns null before touching the response, so initApp stops there.
        if(callback == null){
            return null;
        }
        if (null == response) {
            callback.onError(201, "response is null");
            return null;
        }

        if (!response.isSuccessful()) {
            // Closed here because the body is not read on this path.
            response.close();
            callback.onError(300, "request failed, code=" + response.code() + "," + "message=" + response.message());
            return null;
        }

        if(response.body() == null){
            callback.onError(201, "response.body is null");
            return null;
        }

        try {
            // string() reads the whole body and can throw. The catch below reports any such
            // failure as 201.
            String responseString = response.body().string();
            if(TextUtils.isEmpty(responseString)){
                callback.onError(201, "response.body.string is null");
                return null;
            }

            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<ResponseJSON> jsonBeanJsonAdapter = moshi.adapter(ResponseJSON.class);
            ResponseJSON responseJson = jsonBeanJsonAdapter.fromJson(responseString);
            if(responseJson == null){
                callback.onError(201, "response.body.toJsonBean is null");
                return null;
            }

            if(responseJson.getCode() == 0){
                return responseJson.getData();
            }else{
                callback.onError(200, responseJson.getMessage());
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(201, "response.body.string() error,"+e.getMessage());
        }
        return null;
    }

    /**
     * A SocketTimeoutException gives 302, an UnknownHostException gives 304, and any other
     * exception or a null one gives 301. A null callback means nothing is reported.
     */
    public final void handleRequestError(Exception e,final DataCallback<DataJSON> callback) {
        if(callback == null){
            return;
        }
        if(e == null){
            callback.onError(301, "request failed,exception is null");
            return;
        }
        if(e instanceof SocketTimeoutException){
            callback.onError(302, e.getMessage());
        }else if(e instanceof UnknownHostException){
            callback.onError(304, e.getMessage());
        }else{
            callback.onError(301, e.getMessage());
        }
    }


    /**
     * sendTrace blocks on execute(), and Android rejects network calls on the main thread.
     * Main-looper callers therefore get a new thread, while other callers wait for the post. The
     * method returns true in both cases, even if the thread fails to start.
     */
    public boolean traceCrash(final int traceType) {
        log.debug("traceCrash thread:" + Thread.currentThread().getName());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    sendTrace(traceType);
                }
            };
            try {
                thread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            sendTrace(traceType);

        }
        return true;
    }

    /**
     * Posts the trace JSON on the trace client and checks both the HTTP status and the service
     * code. Any Throwable, from the network, from parsing or from those checks, is caught and
     * printed, so callers never learn the result.
     */
    public final void sendTrace(int traceType) {
        TraceJSON requestBody = JSONAPI.generateTraceJSON(traceType);
        Request request = new Request.Builder()
                .url(traceUrl)
                .post(FormBody.create(MEDIA_TYPE_JSON, JSONAPI.Json2String(requestBody)))
                .build();

        try {
            Response response = mOkHttpTraceClient.newCall(request).execute();
            // A non-2xx response is closed before the exception is thrown so its connection is
            // released.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("/Trace.Unexpected code " + response.message());
            }
            String traceResp = response.body().string();
            log.debug("/Trace.OkHttpClient.onResponse：" + traceResp);
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<ResponseJSON> jsonAdapter = moshi.adapter(ResponseJSON.class);
            ResponseJSON responseJson = jsonAdapter.fromJson(traceResp);
            if (responseJson.getCode() != 0) {
                throw new IOException("/Trace.Unexpected response " + responseJson.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log.debug("/traceCrash Thread complete");
    }
}
