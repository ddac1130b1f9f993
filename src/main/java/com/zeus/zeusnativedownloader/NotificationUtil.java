/*
 * Posts, updates and cancels download notifications, and checks or opens the app's notification
 * permission settings. All state is static. The activity from ContextUtil and the
 * NotificationManager are fetched on first use and cached. On Android 8+ the channel is created
 * the first time a notification is built. A counter hands out ids to callers that pass none. Every
 * show method builds through getBuilder, which reads the icon and color stored by
 * SetNotificationSmallIcon, so that call must come first for them to apply.
 */
package com.zeus.zeusnativedownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtil {
    private static Activity _context;
    /**
     * Auto ids are incremented before use, so the first one handed out is 100001.
     */
    private static int _id = 100000;
    private static NotificationManager _mgr;
    private static String _channelId = "ZeusAndroidHttpDownloader";
    private static boolean _createdChannel = false;

    /**
     * The activity is cached only once ContextUtil returns non-null; a null result is fetched
     * again on the next call.
     */
    private static Activity getContext() {
        if(NotificationUtil._context == null) {
            _context = ContextUtil.GetContext();
        }
        return NotificationUtil._context;
    }
    private static NotificationManager getNotificationManager() {
        if(NotificationUtil._mgr == null) {
            NotificationUtil._mgr = (NotificationManager)NotificationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return NotificationUtil._mgr;
    }

    private static Notification.Builder getBuilder(String title, String desc) {
        // Tapping the notification opens the app's own launch activity.
        Intent startupIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        PendingIntent pendingIntent;
        // Android 12+ requires an explicit mutability flag. Request code 0 with the same intent
        // means every notification resolves to the same PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getContext(), 0, startupIntent, PendingIntent.FLAG_MUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(getContext(), 0, startupIntent, 0);
        }
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flag is set before creating the channel, so creation runs at most once per
            // process.
            if (!_createdChannel) {
                _createdChannel = true;
                NotificationChannel channel = new NotificationChannel(_channelId, "Download", NotificationManager.IMPORTANCE_HIGH);
                NotificationUtil.getNotificationManager().createNotificationChannel(channel);
            }
            builder = new Notification.Builder(getContext(), _channelId);
        } else {
            builder = new Notification.Builder(getContext());
        }

        builder.setContentTitle(title);
        // A null or empty description leaves the content text unset rather than showing a blank
        // line.
        if (desc != null && !desc.equals("")) {
            builder.setContentText(desc);
        }
        builder.setContentIntent(pendingIntent);
        // Icon fallback order is the configured icon, the application's icon, mipmap "app_icon",
        // then mipmap "ic_launcher"; 0 at each step means not found.
        int icon = _notificationSmallIcon;
        if(icon == 0) {
            try {
                ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);
                icon = applicationInfo.icon;
            } catch (Exception e) { e.printStackTrace(); }
        }
        if(icon == 0) {
            icon = ResUtil.getResourceId(getContext(), "app_icon", "mipmap", getContext().getPackageName());
        }
        if(icon == 0) {
            icon = ResUtil.getResourceId(getContext(), "ic_launcher", "mipmap", getContext().getPackageName());
        }
        // Even when every lookup fails, the zero id is still passed to setSmallIcon after logging.
        if(icon == 0) {
            Log.e("Zeus", "[DownloadHelper] icon id is zero");
        }
        builder.setSmallIcon(icon);
        // The color defaults to -1 components, so no tint is set until SetNotificationSmallIcon
        // supplies values within 0..255.
        if(IsValidNotificationSmallIconColor()) {
            builder.setColor(_notificationSmallIconColor);
        }

        // Priority affects devices below Android 8, where channel importance does not apply.
        // Auto-cancel removes the notification once tapped.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        return builder;
    }

    public static int ShowNotification(String title) {
        return ShowNotification(title, null);
    }

    public static int ShowNotification(String title, String desc) {
        _id++;
        // Wraps before overflow. For example, if _id is MAX_VALUE-1, the increment makes it
        // MAX_VALUE, it resets to 100000, and 100000 is returned.
        if (_id >= Integer.MAX_VALUE) {
            _id = 100000;
        }
        return ShowNotification(_id, title, desc);
    }

    public static int ShowNotification(int id, String title) {
        return ShowNotification(id, title, null);
    }

    /**
     * Posting with an id that is already shown replaces that notification instead of adding
     * another.
     */
    public static int ShowNotification(int id, String title, String desc) {
        if(desc != null)
            Log.i("Zeus", "[DownloadHelper] ShowNotification: title="+title+" desc="+desc+" id="+id);
        else
            Log.i("Zeus", "[DownloadHelper] ShowNotification: title="+title+" id="+id);

        Notification.Builder builder = getBuilder(title, desc);
        NotificationUtil.getNotificationManager().notify(id, builder.build());
        return id;
    }

    /**
     * Reusing one id for repeated calls updates the bar in place. For example, max 100 and
     * progress 40 shows 40%. setOnlyAlertOnce keeps each update from sounding again.
     */
    public static int ShowProgressNotification(int id, String title, String desc,int max,int progress,boolean indeterminate) {
        Notification.Builder builder = getBuilder(title, desc);
        builder.setProgress(max, progress, indeterminate);
        builder.setOnlyAlertOnce(true);
        NotificationUtil.getNotificationManager().notify(id, builder.build());
        return id;
    }

    public static void CancelNotification(int id) {
        NotificationUtil.getNotificationManager().cancel(id);
    }

    /**
     * Returns null when the label lookup throws.
     */
    public static String getAppName() {
        try {
            return String.valueOf(getContext().getPackageManager().getApplicationLabel(getContext().getApplicationInfo()));
        } catch (Throwable e) { e.printStackTrace(); }
        return null;
    }

    @SuppressLint("WrongConstant")
    public static boolean IsNotificationAllow() {
        // Android SDK 24以上可以直接调用此方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getNotificationManager().areNotificationsEnabled();
        } else {
            // Below Android 7 the check calls the hidden AppOpsManager.checkOpNoThrow through
            // reflection, passing the op code read from its OP_POST_NOTIFICATION field, then the
            // app's uid and package.
            AppOpsManager mAppOps = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            String pkg = getContext().getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException e) {
                return true;
            } catch (NoSuchMethodException e) {
                return true;
            } catch (NoSuchFieldException e) {
                return true;
            } catch (InvocationTargetException e) {
                return true;
            } catch (IllegalAccessException e) {
                return true;
            } catch (RuntimeException e) {
                return true;
            }
        }
    }
    /**
     * Opens this app's notification settings screen in a new task. Before Android 8 the package
     * and uid go in the "app_package" and "app_uid" extras instead of EXTRA_APP_PACKAGE.
     */
    public static void GoToNotificationSetting() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getContext().getPackageName());
            intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 0 means no icon was configured and triggers the fallback chain in getBuilder.
     */
    private static int _notificationSmallIcon = 0;
    private static int _notificationSmallIconColor = -1;
    private static int _notificationSmallIconColor_r = -1;
    private static int _notificationSmallIconColor_g = -1;
    private static int _notificationSmallIconColor_b = -1;
    /**
     * Looks up the resource by name and type in the app's own package. The raw components are kept
     * beside the packed color so their ranges can be checked later.
     */
    public static void SetNotificationSmallIcon(final String resName, final String type, int r, int g, int b) {
        _notificationSmallIcon = ResUtil.getResourceId(getContext(), resName, type, getContext().getPackageName());
        _notificationSmallIconColor = Color.rgb(r, g, b);
        _notificationSmallIconColor_r = r;
        _notificationSmallIconColor_g = g;
        _notificationSmallIconColor_b = b;
    }
    /**
     * Each of r, g and b must lie in 0..255. A single value such as 256 or -1 disables the tint.
     */
    public static boolean IsValidNotificationSmallIconColor() {
        if(_notificationSmallIconColor_r < 0 || _notificationSmallIconColor_r > 255) return false;
        if(_notificationSmallIconColor_g < 0 || _notificationSmallIconColor_g > 255) return false;
        if(_notificationSmallIconColor_b < 0 || _notificationSmallIconColor_b > 255) return false;
        return true;
    }


    /**
     * Member names on AppOpsManager resolved by reflection in IsNotificationAllow.
     */
    private static final String OP_POST_NOTIFICATION= "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
}
