/*
 * Runs NotificationUtil's whole job once against Robolectric's notification manager, with a
 * P5XUnityPlayerActivity set up first, whose services and started activities the checks read. It
 * checks the app name and permission, a plain notification, a progress notification after the
 * small icon and colour change, a cancel, and the jump to the notification settings.
 */
package com.zeus.zeusnativedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.calvotor.persona5.the.phantomx.en.R;
import com.unity3d.player.P5XUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    // NotificationUtil keeps the first activity it gets for the whole process, so one test walks
    // through the whole job.
    @Test
    public void downloadNotificationsAreShownUpdatedAndCancelled() {
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        ShadowNotificationManager manager =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        assertEquals("Game", NotificationUtil.getAppName());
        assertTrue(NotificationUtil.IsNotificationAllow());

        int id = NotificationUtil.ShowNotification("Download", "1 of 3");
        // The returned id is the key the manager stores the notification under, and it is reused
        // to fetch it.
        assertEquals(100001, id);
        Notification shown = manager.getNotification(id);
        assertEquals("Download", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 of 3", shown.extras.getString(Notification.EXTRA_TEXT));
        // Before any SetNotificationSmallIcon call, the small icon is the app icon.
        assertEquals(R.mipmap.app_icon, shown.getSmallIcon().getResId());

        // Changes the icon and colour of later notifications: push_icon comes from drawable, and
        // 255, 0, 0 shows up below as colour 0xFFFF0000.
        NotificationUtil.SetNotificationSmallIcon("push_icon", "drawable", 255, 0, 0);
        // Here the caller picks id 7, the text is null, and the progress is 40 of 100.
        NotificationUtil.ShowProgressNotification(7, "Download", null, 100, 40, false);
        Notification progress = manager.getNotification(7);
        assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(R.drawable.push_icon, progress.getSmallIcon().getResId());
        assertEquals(0xFFFF0000, progress.color);

        NotificationUtil.CancelNotification(7);
        assertNull(manager.getNotification(7));
        // Only id 7 is gone; the first notification is still shown.
        assertEquals(1, manager.size());

        NotificationUtil.GoToNotificationSetting();
        // The settings screen is started from the activity set up at the top.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
