/*
 * Defines how to report the last crash or a given dump file, with results passed to
 * ResultCallback.
 */
package com.wellevia.android.library.crashsdk.net;

import android.content.Context;

import com.wellevia.android.library.crashsdk.net.dynamic.DumpFile;

public interface CrashReporter {
    void reportLastCrash(Context context, ResultCallback callback);
    void reportCrashDump(Context context, DumpFile dumpFile, ResultCallback callback);
}
