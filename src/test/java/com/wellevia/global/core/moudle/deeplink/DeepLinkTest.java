/*
 * Checks how DeepLink handles event links the game activity is launched with, before and after
 * login. Before login, a link is held in SdkManager as pending data. Logging in reports the data
 * the deep link component saved, then the pending event, and clears it; after that, links are
 * recorded at once. Records are read back from the GlobalSDK log.
 */
package com.wellevia.global.core.moudle.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.P5XUnityPlayerActivity;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Event links the game is opened with, as the launcher hands them to DeepLink.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Each call launches a new game activity with a VIEW intent and idles, so the link is handled
     * before the call returns.
     */
    private static void openWith(String link) {
        Robolectric.buildActivity(P5XUnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        ScreenDriver.idle();
    }

    private static List<String> deepLinkRecords() {
        return ShadowLog.getLogsForTag("GlobalSDK").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("record deepLink")).collect(Collectors.toList());
    }

    @Test
    public void linkBeforeLoginIsHeldUntilItAndRecordedAtOnceAfter() {
        SdkServer server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
        // The launcher's intent filter takes the links the setting names.
        assertTrue(DeepLink.isDeepLinkResolvable(RuntimeEnvironment.getApplication()));
        // Data the deep link component holds is reported once the user is logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("wellevia_dl_component", 0).edit()
                .putString("activity", "{\"shortlink\":\"spring\"}").commit();

        openWith("wp1234567890://event?eventName=open_shop&item=sword");
        // A link with a different scheme is ignored, so the pending event stays open_shop.
        openWith("wp999://event?eventName=other_app");
        assertEquals("open_shop", SdkManager.getInstance().getPendingDeepLinkData().getEventName());
        assertTrue(deepLinkRecords().isEmpty());

        ScreenDriver.phoneLogin(server, "5553000");
        assertNull(SdkManager.getInstance().getPendingDeepLinkData());
        // The saved component data is reported first, then the event with all its query parameters
        // as a map.
        assertEquals(List.of("record deepLink spring {\"shortlink\":\"spring\"}",
                "record deepLinkEvent open_shop {item=sword, eventName=open_shop}"), deepLinkRecords());

        // A link with no parameter besides eventName is recorded with null where the map would be.
        openWith("wp1234567890://event?eventName=daily_bonus");
        assertEquals("record deepLinkEvent daily_bonus null", deepLinkRecords().get(deepLinkRecords().size() - 1));
        server.stop();
    }
}
