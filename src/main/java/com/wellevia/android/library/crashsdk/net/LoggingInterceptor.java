/*
 * Logs each HTTP exchange at debug level. Before sending it logs the URL, the connection and the
 * headers; after chain.proceed returns it logs the response, the elapsed time and the response
 * headers. The response is then returned unchanged.
 */
package com.wellevia.android.library.crashsdk.net;

import com.wellevia.android.common.okhttp3.Interceptor;
import com.wellevia.android.common.okhttp3.Request;
import com.wellevia.android.common.okhttp3.Response;
import com.wellevia.android.library.crashsdk.log.Logger;
import com.wellevia.android.library.crashsdk.utils.TextFormat;

import java.io.IOException;

public final class LoggingInterceptor implements Interceptor {

    public static Logger log = Logger.getLogger("CrashSDK.NetCoreAPI");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The nanoTime difference divided by 1e6 gives milliseconds, so 2,500,000 ns prints as
        // 2.5ms.
        long t1 = System.nanoTime();
        log.debug("NET-REQUEST:" + TextFormat.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        log.debug("NET-RESPONSE:" + response + "\n"+ TextFormat.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }

}
