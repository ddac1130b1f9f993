/*
 * shown() finds the dialog tagged "activity" and wraps its WebView. send() builds a bridge URL
 * with a fresh callback name and passes it to the client through call(). It then polls
 * lastMessage(), which unwraps the last script evaluated on the WebView, until a message typed
 * with that name arrives.
 */
package com.wellevia.global.core.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.webkit.WebView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.ui.ScreenDriver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a web activity page shown over the game (Robolectric's WebView runs no script): calls the
 * JS bridge as the page's script would and reads the replies the native side sends it.
 */
public class ActivityPage {
    public final WebView web;
    /**
     * Counts sends so that each one gets its own callback name: reply1, reply2 and so on.
     */
    private int mCalls;

    private ActivityPage(WebView web) {
        this.web = web;
    }

    /**
     * The page shown over the activity, or null.
     */
    public static ActivityPage shown(Activity host) {
        ScreenDriver.idle();
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag("activity");
        // A dialog that has no view yet counts as not shown.
        if (dialog == null || dialog.getView() == null) {
            return null;
        }
        return new ActivityPage(dialog.getView().findViewById(ResourceUtils.getViewId(host, "global_web_activity_web")));
    }

    public String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The page loads a bridge URL (activitysdk://...).
     */
    public void call(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ScreenDriver.idle();
    }

    /**
     * Sends the action as the page's script does and returns the reply's JSON (null: none came
     * within three seconds).
     */
    public String send(String action) {
        String callback = "reply" + (++mCalls);
        // Uri.encode keeps any &, = or spaces in the action from breaking the query.
        call("activitysdk://action?callback=" + callback + "&data=" + Uri.encode(action));
        long end = System.currentTimeMillis() + 3000;
        // Only the latest evaluated script is read, so the reply must still be the last message
        // when it is checked; the loop idles between checks until three seconds of wall time pass.
        while (System.currentTimeMillis() < end) {
            JSONObject message = lastMessage();
            if (message != null && callback.equals(message.optString("type"))) {
                // A missing data field gives the string "null".
                return String.valueOf(message.opt("data"));
            }
            ScreenDriver.idle();
        }
        return null;
    }

    /**
     * The last message the native side sent the page.
     */
    public JSONObject lastMessage() {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        try {
            // The argument between "onNativeMessage(" (16 characters) and the last ')' is a JS
            // string literal; wrapping it in brackets lets JSONArray unescape it. For example,
            // onNativeMessage("{\"type\":\"reply1\"}") gives {"type":"reply1"}.
            String text = new JSONArray("[" + script.substring(script.indexOf("onNativeMessage(") + 16,
                    script.lastIndexOf(')')) + "]").getString(0);
            return new JSONObject(text);
        } catch (JSONException e) {
            // Bad JSON fails the test rather than returning null.
            throw new AssertionError(e);
        }
    }
}
