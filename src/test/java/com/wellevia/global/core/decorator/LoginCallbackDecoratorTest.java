/*
 * Checks that login outcomes reach the game's login callback held in InternalCache, and are logged
 * as records, in the order they happen. The game activity is launched first, so
 * LifeCycleCallbackManager reports the app as in the foreground. A phone login screen is opened
 * and backed out of, which gives a cancel; then a phone login gives a success with the logged-in
 * uid.
 */
package com.wellevia.global.core.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.unity3d.player.P5XUnityPlayerActivity;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.manager.LifeCycleCallbackManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentPhoneLoginMain;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The bridge state kept for the game: its login callback, reached through the decorator, and the
 * app's visible activities.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCallbackDecoratorTest {

    @Test
    public void theGameHearsEachLoginOutcomeRecorded() {
        SdkServer server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
        // recordLogins fills gameHeard as the callback fires, so the list is read only after both
        // flows have run.
        List<String> gameHeard = ScreenDriver.recordLogins(new ArrayList<>());
        Robolectric.buildActivity(P5XUnityPlayerActivity.class).setup();
        assertFalse(LifeCycleCallbackManager.getInstance().isInBackground());

        Bundle args = new Bundle();
        args.putBoolean("fragment_phone_is_login", true);
        // fragment_phone_is_login set to true opens the phone screen as a login, so backing out
        // counts as a cancel.
        new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args).activity.onBackPressed();
        ScreenDriver.phoneLogin(server, "5554000");
        assertEquals(List.of("cancel", "login " + ScreenDriver.loggedInUid()), gameHeard);
        assertEquals(List.of("record loginCancel", "record loginSuccess"), ShadowLog.getLogsForTag("GlobalSDK").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("record login")).collect(Collectors.toList()));
        // The callback and the server are shared state, cleared here so later tests start without
        // them.
        InternalCache.getInstance().setLoginCallback(null);
        server.stop();
    }
}
