/*
 * Sends the SDK's requests to the debug console backend and uploads log files to Tencent Cloud
 * COS, reporting each outcome through ResponseCallback. setHost must run before any request, since
 * every console endpoint URL is built there. File uploads chain asynchronously:
 * fetchCosCredentials fetches or reuses temporary COS credentials and stores the bucket host and
 * storage path, uploadCosFile signs and PUTs one file, and the nested callback classes then upload
 * the next file or report the result to the console. Console replies go through parseResponse and
 * transport errors through notifyFailure, and both map outcomes to numeric error codes.
 */
package com.wellevia.android.library.debugsdk.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.wellevia.android.common.moshi.Moshi;
import com.wellevia.android.common.okhttp3.Call;
import com.wellevia.android.common.okhttp3.Callback;
import com.wellevia.android.common.okhttp3.ConnectionSpec;
import com.wellevia.android.common.okhttp3.FormBody;
import com.wellevia.android.common.okhttp3.Headers;
import com.wellevia.android.common.okhttp3.HttpUrl;
import com.wellevia.android.common.okhttp3.MediaType;
import com.wellevia.android.common.okhttp3.OkHttpClient;
import com.wellevia.android.common.okhttp3.Request;
import com.wellevia.android.common.okhttp3.Response;
import com.wellevia.android.library.debugsdk.model.CosFileModel;
import com.wellevia.android.library.debugsdk.net.json.CosCredentialsJSON;
import com.wellevia.android.library.debugsdk.net.json.CosKeyData;
import com.wellevia.android.library.debugsdk.net.json.CosKeyJSON;
import com.wellevia.android.library.debugsdk.net.json.CosKeyResponse;
import com.wellevia.android.library.debugsdk.net.json.DefaultResponse;
import com.wellevia.android.library.debugsdk.net.json.DefaultResponseData;
import com.wellevia.android.library.debugsdk.net.json.IResponseData;
import com.wellevia.android.library.debugsdk.net.json.InitJSON;
import com.wellevia.android.library.debugsdk.net.json.InitResponse;
import com.wellevia.android.library.debugsdk.net.json.InitResponseData;
import com.wellevia.android.library.debugsdk.net.json.ManualConfigData;
import com.wellevia.android.library.debugsdk.net.json.ManualConfigJSON;
import com.wellevia.android.library.debugsdk.net.json.ManualConfigResponse;
import com.wellevia.android.library.debugsdk.net.json.ManualReportData;
import com.wellevia.android.library.debugsdk.net.json.ManualReportJSON;
import com.wellevia.android.library.debugsdk.net.json.ManualReportResponse;
import com.wellevia.android.library.debugsdk.net.json.PublicResponse;
import com.wellevia.android.library.debugsdk.net.json.ReportLogJSON;
import com.wellevia.android.library.debugsdk.net.json.UserExceptionAction;
import com.wellevia.android.library.debugsdk.net.json.UserExceptionReportJson;
import com.wellevia.android.library.debugsdk.open.DLogConfig;
import com.wellevia.android.library.debugsdk.util.DLogUtil;
import com.wellevia.android.library.debugsdk.util.SignUtil;

import internal.InternalLog;
import internal.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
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
 * 与后端服务交互的客户端
 */
public class DebugApiClient
{
    // 和控制台交互协议根地址，接口URL在此基础上拼接
    public String host;
    /**
     * Content type of the raw file bodies PUT to COS, and of their Content-Type header.
     */
    public static final MediaType OCTET_STREAM
            = MediaType.parse("application/octet-stream");
    /**
     * Content type of every JSON POST body sent to the console.
     */
    public static final MediaType JSON = MediaType.parse("application/json");
    // 和控制台交互协议的相关地址，在setHost时进行赋值
    private static String launchUrl;
    private static String tokenUrl;
    private static String uploadLogUrl;
    @Deprecated
    private static String uploadExtraFileUrl;
    private static String initReportUrl;
    private static String reportV2Url;
    private static String userExceptionUrl;

    /* 与腾讯云COS交互及回调的相关变量 */
    private OkHttpClient client;
    /**
     * Has the same settings as client except that RetryInterceptor gets 10 instead of 3; only
     * initApp sends through it.
     */
    private OkHttpClient retryClient;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * client to other threads.
     */
    private static volatile DebugApiClient instance;
    /** 瞬时秘钥信息 **/
    private CosCredentialsJSON credentials;
    /** 秘钥获取时间 **/
    private long credentialsTime;
    /**
     * Storage path from the last credential reply; package-private so the upload callbacks can
     * copy it into the CosFileModel.
     */
    String storagePath;
    private String bucketName;
    private String region;
    /**
     * Bucket host of the form bucket.cos.region.myqcloud.com, built in fetchCosCredentials. It
     * serves as the upload URL host, the Host header and the signed host value.
     */
    private static String cosHost;

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each building a client.
     */
    public static DebugApiClient getInstance()
    {
        if (instance == null)
        {
            synchronized (DebugApiClient.class)
            {
                if (instance == null)
                {
                    instance = new DebugApiClient();
                }
            }
        }
        return instance;
    }

    private DebugApiClient()
    {
        // Both clients use 15-second connect, write and read timeouts, only the modern and
        // compatible TLS specs, the system trust manager and the hostname check below.
        // LoggingInterceptor is a network interceptor, so it sees every request that actually goes
        // on the wire, including any repeated under the application-level RetryInterceptor.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                .sslSocketFactory(createSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();

        retryClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor(10))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                .sslSocketFactory(createSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();
    }


    /**
     * Accepts a host only if it is non-empty, absent from the exclusion list and passed by the
     * platform default verifier. Because the list is built empty, the result for any non-empty
     * name equals the default verifier's.
     */
    private HostnameVerifier createHostnameVerifier()
    {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean ret = false;
                if (!TextUtils.isEmpty(hostname)) {
                    List<String> hostList = Arrays.asList();
                    ret = (!hostList.contains(hostname))
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return ret;
            }
        };

    }

    /**
     * Returns the first X509TrustManager of the default TrustManagerFactory; a null KeyStore makes
     * the factory use the platform's default trusted certificates. If none is found or the factory
     * throws, the fallback rejects every certificate, so HTTPS connections fail instead of going
     * unchecked.
     */
    private X509TrustManager createTrustManager()
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }

        // 无可用的系统信任管理器时拒绝所有证书
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("No trust manager available");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("No trust manager available");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty issuer list, consistent with trusting no certificate authority.
                return new X509Certificate[0];
            }
        };
    }

    /**
     * Wraps a fresh system trust manager in a TLS SSLContext. If the context cannot be created or
     * initialised, the stack trace is printed and null is returned.
     */
    private SSLSocketFactory createSocketFactory()
    {
        SSLSocketFactory socketFactory = null;

        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        return socketFactory;

    }

    public void setHost(String host)
    {
        InternalLog.info("host = " + host);

        if (TextUtils.isEmpty(launchUrl)
                || TextUtils.isEmpty(tokenUrl)
                || TextUtils.isEmpty(uploadLogUrl))
        {
            this.host = host;
            launchUrl = host + "/debug/api/launch";
            tokenUrl = host + "/debug/api/token";
            uploadLogUrl = host + "/debug/api/uploadLog";
            uploadExtraFileUrl = host + "/debug/api/uploadExtraFile";
            initReportUrl = host + "/debug/api/report/init";
            reportV2Url = host + "/debug/api/report/v2";
            userExceptionUrl = host + "/debug/api/userException/submit";
        }
    }

    /**
     * 获取cos秘钥后上传日志文件并上报
     */
    public void uploadFile(final DLogConfig config, final CosFileModel cosFileModel, final ResponseCallback<String> callback)
    {
        // Once credentials are ready, the credential callback starts the per-file upload chain.
        // After the last file, its nested upload callback reports the whole model through
        // reportLogFile.
        fetchCosCredentials(config, new CosCredentialCallback(this, cosFileModel, callback));
    }

    /**
     * Posts the finished upload description to uploadLogUrl. On a parsed success the callback gets
     * the fixed text "reportLogFile success"; failures arrive through parseResponse or
     * notifyFailure.
     */
    private void reportLogFile(CosFileModel model, final ResponseCallback<String> callback)
    {
        ReportLogJSON reportLogJSON = ReportLogJSON.fromCosModel(model, SdkConfig.Holder.INSTANCE);
        Moshi moshi = new Moshi.Builder().build();
        String jsonStr = moshi.adapter(ReportLogJSON.class).toJson(reportLogJSON);
        InternalLog.info("reportLogFile json: " + jsonStr);

        try
        {
            Request request = new Request.Builder()
                    .url(uploadLogUrl)
                    .post(FormBody.create(JSON, jsonStr))
                    .build();

            // OkHttp invokes these callbacks on its dispatcher threads, not on the caller's
            // thread.
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    DefaultResponseData data = parseResponse(response, DefaultResponse.class, callback);
                    // Null means parseResponse has already reported the error to callback, or that
                    // callback is null.
                    if (null != data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess("reportLogFile success");
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }
    }

    /**
     * Posts the launch request through retryClient and passes the parsed InitResponseData to
     * callback.
     */
    public void initApp(DLogConfig config, final ResponseCallback<InitResponseData> callback)
    {
        try
        {
            InitJSON initJson = InitJSON.fromConfig(config, SdkConfig.Holder.INSTANCE);
            // No callback fires on this early return, so callers must not wait on one when
            // InitJSON.fromConfig yields null.
            if (null == initJson)
            {
                return;
            }

            Moshi moshi = new Moshi.Builder().build();

            String jsonStr = moshi.adapter(InitJSON.class).toJson(initJson);
            InternalLog.info("initApp json: " + jsonStr);

            Request request = new Request.Builder()
                    .url(launchUrl)
                    .post(FormBody.create(JSON, jsonStr))
                    .build();

            retryClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    InitResponseData data = parseResponse(response, InitResponse.class, callback);
                    if (null != data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(data);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }
    }

    /**
     * Posts the manual configuration request to initReportUrl and passes the parsed
     * ManualConfigData to callback.
     */
    public void getManualConfig(DLogConfig config, final ResponseCallback<ManualConfigData> callback)
    {
        // JSON building sits outside the try, so an exception from fromConfig or Moshi propagates
        // to the caller instead of reaching callback.
        ManualConfigJSON manualConfigJSON = ManualConfigJSON.fromConfig(config, SdkConfig.Holder.INSTANCE);
        Moshi moshi = new Moshi.Builder().build();
        String jsonStr = moshi.adapter(ManualConfigJSON.class).toJson(manualConfigJSON);
        InternalLog.info("getManualConfig json: " + jsonStr);

        try {
            Request request = new Request.Builder()
                    .url(initReportUrl)
                    .post(FormBody.create(JSON, jsonStr))
                    .build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    ManualConfigData data = parseResponse(response, ManualConfigResponse.class, callback);
                    if (null != data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(data);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }
    }

    /**
     * 获取cos秘钥
     */
    private void fetchCosCredentials(DLogConfig config, final ResponseCallback<CosCredentialsJSON> callback)
    {
        // 如果未到过期时间，则直接返回之前的秘钥
        if (null != credentials && SystemClock.elapsedRealtime() - credentialsTime < 1800000L)
        {
            // The cache window is 1,800,000 ms (30 minutes) of SystemClock.elapsedRealtime, which
            // keeps counting during deep sleep. For example, credentials fetched at 1,000,000 ms
            // are reused for calls before 2,800,000 ms; later calls request new ones.
            InternalLog.info("cos key not expired");
            if (callback != null)
            {
                callback.onSuccess(credentials);
            }
            return;
        }

        try
        {
            // The token request is a GET whose query carries the app id, package name, app
            // version, the fixed osType 1, the SDK version and the sign from CosKeyJSON. If
            // tokenUrl is unset or cannot be parsed, the exception is caught below and reported
            // through notifyFailure.
            final CosKeyJSON data = CosKeyJSON.fromConfig(config, SdkConfig.Holder.INSTANCE);
            HttpUrl.Builder builder = HttpUrl.parse(tokenUrl).newBuilder()
                    .addQueryParameter("appId", config.getmAppID())
                    .addQueryParameter("packageName", data.getPackageName())
                    .addQueryParameter("appVersion", data.getAppVersion())
                    .addQueryParameter("osType", "1")
                    .addQueryParameter("debugSdkVersion", data.getDebugSdkVersion())
                    .addQueryParameter("sign", data.getSign());

            Request request = new Request.Builder()
                    .url(builder.build())
                    .get()
                    .build();


            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    CosKeyData data = parseResponse(response, CosKeyResponse.class, callback);

                    if (null == data)
                    {
                        return;
                    }

                    // Region, storage path, bucket and cosHost are updated before cosCredential is
                    // checked, so they change even when this reply then fails with code 201.
                    region = data.getRegion();
                    storagePath = data.getStoragePath();
                    bucketName = data.getBucketName();

                    // Example: bucket logs-1 in region ap-x gives cosHost
                    // logs-1.cos.ap-x.myqcloud.com.
                    cosHost = "${bucket}.cos.${region}.myqcloud.com"
                            .replace("${bucket}", bucketName)
                            .replace("${region}", region);

                    String cosCredential = data.getCosCredential();
                    if (!TextUtils.isEmpty(cosCredential))
                    {
                        Moshi moshi = new Moshi.Builder().build();
                        // credentialsTime is stamped only here, after the credential JSON parses,
                        // which opens the 30-minute reuse window checked at the top.
                        credentials = moshi.adapter(CosCredentialsJSON.class).fromJson(cosCredential);
                        credentialsTime = SystemClock.elapsedRealtime();

                        if (null != callback)
                        {
                            callback.onSuccess(credentials);
                        }
                    }
                    else
                    {
                        if (null != callback)
                        {
                            // An empty cosCredential leaves the earlier credentials and
                            // credentialsTime untouched.
                            callback.onError(201, "cosCredential is invalid");
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }

    }

    /**
     * 上传单个日志文件到COS服务器
     */
    private void uploadCosFile(CosFileModel cosFileModel,
                               final ResponseCallback<String> callback)
    {
        try
        {
            final String url = cosFileModel.getCosUrl();
            if (TextUtils.isEmpty(url))
            {
                if (null != callback)
                {
                    callback.onError(113,
                            "cosFile url can not be empty");
                }

                return;
            }


            // The MD5 is computed once and used both in the Content-MD5 header and in the signed
            // header string, so the two cannot differ.
            String contentMd5 = SignUtil.contentMd5(cosFileModel.getCurrentFile()); //get content md5


            // Host, Content-Length and Content-MD5 must equal the values buildStringToSign signs
            // (host, content-length, content-md5). Otherwise the signature will not match the one
            // COS computes from the request.
            Headers headers = new Headers.Builder().add("Host", cosHost)
                    .add("Content-Type", OCTET_STREAM.toString())
                    .add("Content-Length", cosFileModel.getCurrentFile().length() + "")
                    .add("Content-MD5", contentMd5)
                    .add("Authorization", buildAuthorization(cosFileModel.getCurrentFile(), contentMd5, url))
                    .add("x-cos-security-token", credentials.getCredentials().getSessionToken())
                    .build();

            // The request path "/" + cosUrl is the same path that buildStringToSign encodes and
            // signs.
            Request request = new Request.Builder().url("https://" + cosHost + "/" + url)
                    .headers(headers)
                    .put(FormBody.create(OCTET_STREAM, cosFileModel.getCurrentFile()))
                    .build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    InternalLog.error("uploadQCloudSingle Failed:" + e.getMessage());
                    callback.onError(113, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (null == response)
                    {
                        if (null != callback)
                        {
                            callback.onError(113, "Upload cos Failed:response is null.");
                        }

                        return;
                    }

                    // The body is never read, so the response is closed at once; its code, message
                    // and headers stay readable afterwards.
                    response.close();
                    // Success needs a 2xx status and no x-cos-trace-id header. Any other reply
                    // logs its status, message and headers and returns them as the error text with
                    // code 113.
                    if (response.isSuccessful() && null == response.header("x-cos-trace-id"))
                    {
                        if (null != callback)
                        {
                            callback.onSuccess("");
                        }

                        return;
                    }

                    String msg = String.format("code=%d,message=%s\nheaders=%s",
                            response.code(), response.message(), response.headers().toString());

                    InternalLog.info(msg);
                    if (null != callback)
                    {
                        callback.onError(113, msg);
                    }
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (null != callback)
            {
                callback.onError(113,
                        "Upload cos Failed:" + e.getMessage());
            }
        }
    }

    /**
     * 在新版本接口中，将手工上传的日志文件进行上报
     */
    public void reportManualFile(CosFileModel model, final ResponseCallback<ManualReportData> callback)
    {
        // Posts the model to reportV2Url and passes the parsed ManualReportData to callback.
        // Serialisation runs before the try, so its exceptions reach the caller.
        ManualReportJSON manualReportJSON = ManualReportJSON.fromModel(model, SdkConfig.Holder.INSTANCE);
        Moshi moshi = new Moshi.Builder().build();
        String jsonStr = moshi.adapter(ManualReportJSON.class).toJson(manualReportJSON);
        InternalLog.info("reportManualFile json: " + jsonStr);

        try
        {
            Request request = new Request.Builder()
                    .url(reportV2Url)
                    .post(FormBody.create(JSON, jsonStr))
                    .build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    ManualReportData data = parseResponse(response, ManualReportResponse.class, callback);
                    if (null != data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(data);
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }
    }


    /**
     * Report-only models are reported directly. Otherwise credentials are fetched, one file is
     * uploaded and the model is reported anyway, with any credential or upload failure first
     * recorded on it through setError.
     */
    public void reportFile(final DLogConfig config,
                           final CosFileModel cosFileModel,
                           final ResponseCallback<ManualReportData> callback)
    {
        if (cosFileModel.isReportOnly())
        {
            reportManualFile(cosFileModel, callback);
        }
        else
        {
            fetchCosCredentials(config, new CosConfigCallback(this, cosFileModel, callback));
        }
    }

    /**
     * 计算预上传的文件签名
     * @param contentMd5 md5
     * @param fileName cos上的文件名（不包含域名）
     */
    private String computeSignature(File file, String contentMd5, String fileName)
    {
        // 签名计算第一步，构建  StringToSign
        String signStr = buildStringToSign(file, contentMd5, fileName);
        // 签名计算第二步，计算SignKey
        final String signKey = getSignKey();

        // 签名计算第三步，计算生成签名
        return hmacSha1(signStr, signKey);
    }

    /**
     * 计算SignKey（瞬时秘钥）
     */
    private String getSignKey()
    {
        // SignKey is the hex HMAC-SHA1 of the key time "start;end", keyed by the temporary secret
        // key. A null HMAC yields a null SignKey.
        final String key =  credentials.getCredentials().getTmpSecretKey();
        final byte[] hmac = SignUtil.hmacSha1(getKeyTime(), key);
        return hmac == null ? null
                : new String(SignUtil.encodeHex(hmac));
    }

    /**
     * 编织SignStr（瞬时秘钥），（以下为PUT上传）
     * stringToSign=  "sha1" + "\n"
     *                + $q-sign-time + "\n"
     *                + sha1(formatString) + "\n"
     *
     *  <p>formatString=  "put" + "\n"
     *                  + $path + "\n"
     *                  + $params + "\n"
     *                  + $headers + "\n"</p>
     */
    private String buildStringToSign(File file, String contentMd5, String fileName)
    {
        // Lowercase "sha1" and "put" are used. params stays empty because the upload URL has no
        // query string, matching the empty q-url-param-list in buildAuthorization.
        final String sha1 = "sha1";
        final String method = "put";
        // fileName is the cosUrl, so the signed path "/" + cosUrl matches the request path built
        // in uploadCosFile.
        String path = SignUtil.encodePath("/" + fileName);

        String params = "";

        // Header names are lowercase and in alphabetical order, the same order as q-header-list.
        // Only the MD5 value is URL-encoded here.
        String headers = "content-length=" + file.length()
                + "&"
                + "content-md5=" + SignUtil.urlEncode(contentMd5)
                + "&"
                + "host=" + cosHost;

        // Each of the four parts, the empty params line included, ends with a newline, so
        // formatString always ends with "\n".
        String formatString = method + "\n"
                + path + "\n"
                + params + "\n"
                + headers + "\n";

        // Only the SHA-1 of formatString enters the string to sign, together with the key time.
        String hashFormat  = SignUtil.sha1(formatString);

        return sha1 + "\n"
                + getKeyTime() + "\n"
                + hashFormat + "\n";
    }

    /**
     * 编织Authorization（瞬时秘钥），（以下为PUT上传）
     * <br>Authorization:q-sign-algorithm=sha1&q-ak={SecretId}&q-sign-time={StartTime};{EndTime}&q-key-time={StartTime};{EndTime}&q-header-list=content-length;content-md5;host&q-url-param-list=&q-signature={Signature}
     */
    private String buildAuthorization(File file, String contentMd5, String fileName)
    {
        // q-sign-time and q-key-time both reuse the credential window "start;end", so the
        // signature covers the same period as the temporary credentials.
        final String q_sign_algorithm = "sha1";


        // q-ak carries the temporary secret id. q-header-list must name exactly the headers
        // buildStringToSign includes, in the same order.
        return "q-sign-algorithm=" + q_sign_algorithm + "&"
                + "q-ak=" + credentials.getCredentials().getTmpSecretId() + "&"
                + "q-sign-time=" + getKeyTime() + "&"
                + "q-key-time=" + getKeyTime() + "&"
                + "q-header-list=content-length;content-md5;host&"
                + "q-url-param-list=&"
                + "q-signature=" + computeSignature(file, contentMd5, fileName);
    }

    /**
     * Example: startTime 100 and expiredTime 1900 give "100;1900".
     */
    private String getKeyTime()
    {
        return credentials.getStartTime() + ";" + credentials.getExpiredTime();
    }

    /**
     * Unlike getSignKey, a null HMAC becomes an empty string here, so the Authorization value
     * still builds, with an empty q-signature.
     */
    private String hmacSha1(String stringToSign, String key)
    {
        byte[] hmac = SignUtil.hmacSha1(stringToSign, key);
        return hmac == null ? "" : new String(SignUtil.encodeHex(hmac));
    }

    /**
     * Posts the user exception actions to userExceptionUrl and passes the parsed
     * DefaultResponseData to callback. As in the other report methods, JSON building runs before
     * the try.
     */
    public void reportUserException(DLogConfig config,
                                    List<UserExceptionAction> actionList,
                                    final ResponseCallback<DefaultResponseData> callback)
    {
        UserExceptionReportJson reportJson = UserExceptionReportJson.fromConfig(config, actionList, SdkConfig.Holder.INSTANCE);
        Moshi moshi = new Moshi.Builder().build();
        String jsonStr = moshi.adapter(UserExceptionReportJson.class).toJson(reportJson);
        InternalLog.info("reportUserException json: " + jsonStr);

        try
        {
            Request request = new Request.Builder()
                    .url(userExceptionUrl)
                    .post(FormBody.create(JSON, jsonStr))
                    .build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    notifyFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    DefaultResponseData data = parseResponse(response, DefaultResponse.class, callback);
                    if (null != data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(data);
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            notifyFailure(e, callback);
        }
    }

    /**
     * Drives uploadFile: once credentials are ready, it points the model at the server's storage
     * path and uploads its files one after another through CosUploadCallback. A credential error
     * is forwarded with code 1 instead of its original code.
     */
    private static class CosCredentialCallback implements ResponseCallback<CosCredentialsJSON>
    {
        final DebugApiClient apiClient;
        final CosFileModel model;
        final ResponseCallback callback;

        CosCredentialCallback(DebugApiClient apiClient,
                              CosFileModel model,
                              ResponseCallback callback)
        {
            this.apiClient = apiClient;
            this.model = model;
            this.callback = callback;
        }

        @Override
        public void onSuccess(CosCredentialsJSON data)
        {
            model.setStoragePath(apiClient.storagePath);
            apiClient.uploadCosFile(model, new CosUploadCallback(this));
        }

        @Override
        public void onError(int errorCode, String msg)
        {
            if (callback != null)
            {
                callback.onError(1, msg);
            }
        }

        /**
         * After each successful upload, either uploads the next file with this same callback or
         * sends the log report once the model says all files are done. An upload error stops the
         * chain and is forwarded with its own code.
         */
        private static class CosUploadCallback implements ResponseCallback<String>
        {
            final CosCredentialCallback credentialCallback;

            CosUploadCallback(CosCredentialCallback credentialCallback) {
                this.credentialCallback = credentialCallback;
            }

            @Override
            public void onSuccess(String data)
            {
                // moveToNext runs before the finished check, so the check sees the advanced
                // position.
                credentialCallback.model.moveToNext();

                if (credentialCallback.model.isUploadFinished())
                {
                    credentialCallback.apiClient.reportLogFile(credentialCallback.model, credentialCallback.callback);
                }
                else
                {
                    credentialCallback.apiClient.uploadCosFile(credentialCallback.model, this);
                }

            }

            @Override
            public void onError(int errorCode, String msg)
            {
                if (null != credentialCallback.callback)
                {
                    credentialCallback.callback.onError(errorCode, msg);
                }
            }
        }
    }

    /**
     * Drives reportFile for files that need uploading: it sets the manual storage path and uploads
     * once. Every outcome ends in reportManualFile, with credential or upload failures first
     * written to the model through setError.
     */
    private static class CosConfigCallback implements ResponseCallback<CosCredentialsJSON>
    {
        final DebugApiClient apiClient;
        final CosFileModel model;
        final ResponseCallback callback;

        CosConfigCallback(DebugApiClient apiClient,
                          CosFileModel model,
                          ResponseCallback callback)
        {
            this.apiClient = apiClient;
            this.model = model;
            this.callback = callback;
        }

        @Override
        public void onSuccess(CosCredentialsJSON data)
        {
            model.setManualStoragePath(apiClient.storagePath);
            apiClient.uploadCosFile(model, new ManualUploadCallback(this));
        }

        @Override
        public void onError(int errorCode, String msg)
        {
            model.setError(errorCode, "Failed to obtain cos config," + msg);
            apiClient.reportManualFile(model, callback);
        }

        /**
         * Unlike CosUploadCallback, it uploads a single file and never calls moveToNext.
         */
        private static class ManualUploadCallback implements ResponseCallback<String>
        {
            final CosConfigCallback configCallback;

            ManualUploadCallback(CosConfigCallback configCallback) {
                this.configCallback = configCallback;
            }

            @Override
            public void onSuccess(String data)
            {
                configCallback.apiClient.reportManualFile(configCallback.model, configCallback.callback);
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                configCallback.model.setError(errorCode, "Failed to upload cos," + msg);
                configCallback.apiClient.reportManualFile(configCallback.model, configCallback.callback);
            }
        }
    }


    /**
     * Turns a console reply into its data object or null. An HTTP failure gives code 300; a
     * missing, empty or unparsable reply gives 201; a non-zero business code gives 200 with the
     * raw body as the message.
     */
    private <E extends IResponseData, T extends PublicResponse<E>>
    E parseResponse(Response response, Class<T> genericType, ResponseCallback callback)
    {
        // With no callback the response is closed unread and null is returned, so success
        // handlers never run.
        if (null == callback)
        {
            if (null != response)
            {
                response.close();
            }
            return null;
        }

        if (null == response)
        {
            callback.onError(201, "response is null");
            return null;
        }

        if (!response.isSuccessful())
        {
            // Closed before the message is built; code and message remain readable from a closed
            // response.
            response.close();
            callback.onError(300,
                    "request failed, code=" + response.code() + ",message=" + response.message());
            return null;
        }

        if (null == response.body())
        {
            callback.onError(201,
                    "response.body is null");
            return null;
        }

        try
        {
            // The body is read once as a string, then logged and parsed with Moshi into the given
            // response type.
            String body = response.body().string();
            if (TextUtils.isEmpty(body))
            {
                callback.onError(201,
                        "response.body.string is null");
                return null;
            }

            if (genericType != CosKeyResponse.class)
            {
                // 秘钥响应中含临时秘钥，不写入日志
                InternalLog.info(body);
            }

            Moshi moshi = new Moshi.Builder().build();
            T publicResponse = moshi.adapter(genericType).fromJson(body);

            if (null == publicResponse)
            {
                callback.onError(201,
                        "response.body.toJsonBean is null");
                return null;
            }

            // Code 0 is the only success value; any other code reports 200 with the whole body so
            // the caller sees the server's message.
            if (publicResponse.getCode() != 0)
            {
                callback.onError(200, body);
                return null;
            }

            E data = publicResponse.getData();
            if (null == data)
            {
                // A success without a data field returns the fallback from
                // DLogUtil.getResponseTypeInstance instead of null. When that helper supplies an
                // instance, callers' null checks do not mistake the reply for a failure.
                return DLogUtil.getResponseTypeInstance(genericType);
            }

            return data;

        }
        catch (Exception e)
        {
            // Read or JSON errors are reported as 201 with the exception message.
            e.printStackTrace();
            callback.onError(201,
                    "response.body.string() error," + e.getMessage());
        }

        return null;
    }

    /**
     * Maps transport exceptions to codes: 302 for a socket timeout, 304 for an unknown host, and
     * 301 for any other exception or a null one. The message is logged even when callback is null.
     */
    private void notifyFailure(Exception e, ResponseCallback callback)
    {
        if (null != e)
        {
            InternalLog.info(e.getMessage());
        }

        if (null == callback)
        {
            return;
        }


        if (null == e)
        {
            callback.onError(301, "request failed,exception is null");
        }
        else if (e instanceof SocketTimeoutException)
        {
            callback.onError(302, e.getMessage());
        }
        else if (e instanceof UnknownHostException)
        {
            callback.onError(304, e.getMessage());
        }
        else
        {
            callback.onError(301, e.getMessage());
        }

    }

}
