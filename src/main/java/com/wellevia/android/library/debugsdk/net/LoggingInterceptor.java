/*
 * Logs each outgoing HTTP request with its URL, connection and headers, minus the Authorization
 * and x-cos-security-token values. It then logs the response with its elapsed time and headers.
 */
package com.wellevia.android.library.debugsdk.net;

import com.wellevia.android.common.okhttp3.Headers;
import com.wellevia.android.common.okhttp3.Interceptor;
import com.wellevia.android.common.okhttp3.Request;
import com.wellevia.android.common.okhttp3.Response;
import com.wellevia.android.library.debugsdk.util.DLogUtil;

import java.io.IOException;

import internal.InternalLog;

public final class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();

        // 鉴权相关的请求头不写入日志
        Headers loggedHeaders = request.headers().newBuilder()
                .removeAll("Authorization")
                .removeAll("x-cos-security-token")
                .build();

        InternalLog.info("NET-REQUEST：" + DLogUtil.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), loggedHeaders));

        long t1 = System.nanoTime();

        Response response = chain.proceed(request);

        // (t2 - t1) / 1e6 converts nanoseconds to milliseconds, so 12,500,000 ns prints as 12.5ms.
        long t2 = System.nanoTime();

        // A non-200 response is logged once on its own, then again in the combined entry below.
        if (response.code() != 200)
        {
            InternalLog.info("NET-RESPONSE：" + response );
        }

        InternalLog.info("NET-RESPONSE：" + response + "\n"
                + DLogUtil.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }
}
