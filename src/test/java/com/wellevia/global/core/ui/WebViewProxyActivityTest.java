/*
 * Drives WebViewProxyActivity under Robolectric. Each test opens a URL through open(), which
 * starts the screen from a bare host activity with three interceptors that log into heard. The
 * test then calls the WebView's client, its download listener or the back key by hand, and checks
 * the views, heard and whether the activity finishes. All URLs are built on the server URL that
 * UpdateConfigManager reports once ScreenDriver has started the stub server.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.PageCommitVisibleInterceptor;
import com.wellevia.global.core.ui.webview.RedirectCloseInterceptor;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewProxyActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so no test shares a server with another.
     */
    private SdkServer server;
    private String base;
    /**
     * Holds what the interceptors report, in call order; JUnit makes a new instance for every
     * test, so it starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        // Read after the server has started; every URL the tests open or compare is built on it.
        base = UpdateConfigManager.getInstance().getServerUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the interceptors, has openUrl start the screen from a plain host activity, and hands
     * the activity it started to ScreenDriver. The close URL is base + "age/close", which
     * redirectToTheCloseUrlClosesThePage depends on.
     */
    private ScreenDriver open(String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        List<WebViewInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new CloseWebViewInterceptor(() -> heard.add("closed")));
        interceptors.add(new PageCommitVisibleInterceptor(visible -> heard.add("visible " + visible)));
        interceptors.add(new RedirectCloseInterceptor(List.of(base + "age/close"), matched -> heard.add("redirect " + matched)));
        WebViewProxyActivity.openUrl(host, url, true, interceptors);
        // openUrl starts the screen as a new activity from host, so its intent is taken from
        // host's shadow.
        return new ScreenDriver().show(shadowOf(host).getNextStartedActivity());
    }

    /**
     * A main-frame GET with no headers, no redirect and no gesture; only the URL varies.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void pageLoadsAndEachInterceptorIsCalled() {
        ScreenDriver browser = open(base + "page/demo");
        WebView webView = browser.view("global_base_web_view_web");
        // Robolectric's WebView loads nothing and fires no callback, so the tests fetch the client
        // the screen set and call it themselves.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(base + "page/demo", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.view("global_base_web_view_title").getVisibility());
        // A secure page loads no script over plain http.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        client.onPageCommitVisible(webView, base + "page/demo");
        // A URL outside the close list is left to the WebView (false) and logs nothing, so heard
        // holds only the visible entry from the line before.
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "page/next"));
        assertEquals(List.of("visible " + base + "page/demo"), heard);

        browser.tap("global_img_close");
        // Index 1 because index 0 already holds the visible entry.
        assertEquals("closed", heard.get(1));
        assertTrue(browser.activity.isFinishing());
    }

    @Test
    public void redirectToTheCloseUrlClosesThePage() {
        ScreenDriver browser = open(base + "age/page?uid=1");
        WebView webView = browser.view("global_base_web_view_web");
        // A query string after the close URL still matches: the call returns true so the WebView
        // does not load it, the redirect interceptor gets the full URL, and the screen finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "age/close?done=1"));
        assertEquals(List.of("redirect " + base + "age/close?done=1"), heard);
        assertTrue(browser.activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryClosesAndBackWithHistoryGoesBack() {
        ScreenDriver browser = open(base + "page/demo");
        WebView webView = browser.view("global_base_web_view_web");
        // With history, back steps the WebView back once and leaves the screen open; without
        // history, back closes through the same close callback as the close button.
        shadowOf(webView).setCanGoBack(true);
        browser.activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        browser.activity.onBackPressed();
        assertEquals(List.of("closed"), heard);
        assertTrue(browser.activity.isFinishing());
    }

    @Test
    public void notFoundPageShowsTheErrorViewAndRetryLoadsAgain() {
        ScreenDriver browser = open(base + "page/missing/here");
        WebView webView = browser.view("global_base_web_view_web");
        // A 404 on the main frame swaps the WebView for the error view.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, mainFrame(base + "page/missing/here"),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null));
        assertEquals(View.VISIBLE, browser.view("global_base_web_view_error").getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Retry swaps the views back and loads the failed URL again.
        browser.tap("global_load_error_retry");
        assertEquals(View.GONE, browser.view("global_base_web_view_error").getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(base + "page/missing/here", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadsGoToAnotherAppAndOddUrlsAreSkipped() {
        ScreenDriver browser = open(base + "page/demo");
        WebView webView = browser.view("global_base_web_view_web");
        // The ftp URL starts nothing, which the null on the next line proves. The empty strings
        // and 1 fill the user agent, content disposition, MIME type and length, which these checks
        // ignore.
        shadowOf(webView).getDownloadListener().onDownloadStart("ftp://example.com/file.zip", "", "", "", 1);
        assertNull(shadowOf(browser.activity).getNextStartedActivity());
        // An https URL is handed to another app as an ACTION_VIEW intent with the URL as its data.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/file.zip", "", "", "", 1);
        Intent intent = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/file.zip", intent.getDataString());
    }
}
