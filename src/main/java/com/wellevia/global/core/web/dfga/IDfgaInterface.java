/*
 * Reports web page events: initAppInfo sets up the reporter with the SDK version, and uploadEvent
 * sends one named event with extra data.
 */
package com.wellevia.global.core.web.dfga;

import android.content.Context;

import java.util.HashMap;

/**
 * An event reporter for the web pages: the game's own, or the reflection proxy.
 */
public interface IDfgaInterface {
    void initAppInfo(Context context, String sdkVersion);

    void uploadEvent(String eventId, HashMap hint);
}
