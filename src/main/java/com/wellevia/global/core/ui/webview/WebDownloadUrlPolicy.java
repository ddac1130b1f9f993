/*
 * Decides whether a URL may be handed to an external Activity, and builds log text that shows only
 * a URL's scheme and length. Both rely on getScheme, which lower-cases the text before the first
 * colon.
 */
package com.wellevia.global.core.ui.webview;

import java.util.Locale;

final class WebDownloadUrlPolicy {

    static final int MAX_EXTERNAL_ACTIVITY_URL_LENGTH = 100 * 1024;

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    private WebDownloadUrlPolicy() {
    }

    static boolean canOpenWithExternalActivity(String url) {
        if (url == null) {
            return false;
        }
        String trimmedUrl = url.trim();
        // A URL is rejected if it is empty after trimming or longer than 100 KiB (102400 chars).
        if (trimmedUrl.isEmpty() || trimmedUrl.length() > MAX_EXTERNAL_ACTIVITY_URL_LENGTH) {
            return false;
        }
        String scheme = getScheme(trimmedUrl);
        return SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme);
    }

    private static String getScheme(String url) {
        int separatorIndex = url.indexOf(':');
        if (separatorIndex <= 0) {
            return "";
        }
        return url.substring(0, separatorIndex).toLowerCase(Locale.US);
    }

    static String buildLogSummary(String url) {
        if (url == null) {
            return "url=null";
        }
        return "scheme=" + getScheme(url) + ", length=" + url.length();
    }
}
