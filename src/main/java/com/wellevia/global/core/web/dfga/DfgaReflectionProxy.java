/*
 * Default analytics delegate that reaches an optional DfgaPlatform class by reflection, so no
 * compile-time dependency is needed. initAppInfo stores the application context; uploadEvent looks
 * up the class, gets its singleton and calls uploadEventWithoutTaskId with that context, the event
 * id and the hint map. When the class is absent the event is skipped, and any reflective failure
 * is printed, not thrown.
 */
package com.wellevia.global.core.web.dfga;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据打点反射代理。
 */
class DfgaReflectionProxy implements IDfgaInterface {

    /**
     * Set by initAppInfo; before that, events are uploaded with a null context.
     */
    private Context appContext;

    @Override
    public void initAppInfo(Context context, String sdkVersion) {
        LogUtils.d("initAppInfo taskVersion=" + sdkVersion);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uploadEvent(String eventId, HashMap hint) {
        LogUtils.d("uploadEvent eventKey=" + eventId);

        try {
            Class<?> dfgaPlatformClazz = loadClassSafely("com.wellevia.dfga.sdk.DfgaPlatform");
            if (dfgaPlatformClazz != null) {
                Method getInstanceMethod = dfgaPlatformClazz.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                // getInstance is looked up as a no-argument method and invoked with the class
                // object as receiver.
                Object instance = getInstanceMethod.invoke(dfgaPlatformClazz);
                Method uploadEventWithoutTaskIdMethod = dfgaPlatformClazz.getDeclaredMethod(
                        "uploadEventWithoutTaskId", Context.class, String.class, Map.class);
                uploadEventWithoutTaskIdMethod.invoke(instance, appContext, eventId, hint);
                LogUtils.d("uploadEventWithoutTaskId eventKey=" + eventId + " hint=" + hint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries Class.forName first, then the thread's context loader, falling back to the system
     * loader; returns null when no loader finds the class.
     */
    private static Class<?> loadClassSafely(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }
                if (classLoader != null) {
                    return Class.forName(className, true, classLoader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
