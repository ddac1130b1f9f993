/*
 * Reports exceptions from Unity C# code to Firebase Crashlytics. It turns a name, a message and a
 * JSON list of frames into a Java Exception with a rebuilt stack trace. recordFrames calls
 * buildThrowable and then recordException, while log2, setUserId2 and setCustomKeys2 pass their
 * argument straight to the Crashlytics instance. Each public method catches RuntimeException and
 * logs it with Log.e instead of throwing, and map entries with a null key or value are skipped
 * before they are attached. The only shared state is one Gson instance and the log tag.
 */
package com.wellevia.global.base.utils;

import android.util.Log;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上报 Unity C# 异常到 Firebase Crashlytics。
 *
 * <p>参数非法或底层异常只记录日志，不向调用方抛出异常。
 */
public final class FirebaseCrashlyticsUtil {

    private static final String TAG = "FirebaseCrashlyticsUtil";
    /**
     * A single Gson instance is reused for every frame parse; Gson instances can be shared across
     * threads.
     */
    private static final Gson gson = new Gson();


    private FirebaseCrashlyticsUtil() {
        // Utility class.
    }

    /**
     * Records a throwable with optional Crashlytics custom keys.
     *
     * @param throwable Throwable to report.
     * @param customKeys Optional custom keys attached to the crash report.
     * @return true when the report call is submitted; false when throwable is null or reporting fails.
     */
    public static boolean recordException(Throwable throwable, Map<String, String> customKeys) {
        if (throwable == null) {
            Log.e(TAG, "recordCrashlyticsException ignored: throwable is null");
            return false;
        }

        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            // A null or empty map records the bare exception. A result of true means the call was
            // handed to Crashlytics, not that an upload finished.
            if (customKeys == null || customKeys.isEmpty()) {
                firebaseCrashlytics.recordException(throwable);
                return true;
            }

            CustomKeysAndValues.Builder keysBuilder = new CustomKeysAndValues.Builder();
            int appliedKeyCount = 0;
            for (Map.Entry<String, String> entry : customKeys.entrySet()) {
                // Null keys or values are dropped one entry at a time, and the count tracks how
                // many were actually put into the builder.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                keysBuilder.putString(entry.getKey(), entry.getValue());
                appliedKeyCount++;
            }
            // If every entry was dropped, for example a map holding only {"a": null}, the count
            // stays 0 and the exception is recorded without keys, the same as the empty-map path.
            if (appliedKeyCount == 0) {
                firebaseCrashlytics.recordException(throwable);
            } else {
                firebaseCrashlytics.recordException(throwable, keysBuilder.build());
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "recordCrashlyticsException report failed", e);
            return false;
        }
    }

    public static void log2(String message){
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (RuntimeException e) {
            Log.e(TAG, "log failed", e);
        }
    }
    public static void setUserId2(String userId){
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        } catch (RuntimeException e) {
            Log.e(TAG, "setUserId failed", e);
        }
    }

    /**
     * If buildThrowable throws (malformed JSON makes Gson throw a RuntimeException), nothing is
     * reported. buildThrowable never returns null, so the success log can read the stack trace;
     * its frame count excludes frames dropped for being null.
     */
    public static void recordFrames(String name, String message, String framesJson, Map<String, String> customKeys){
        Throwable throwable = null;
        try {
            throwable = buildThrowable(name, message, framesJson);
        } catch (RuntimeException e) {
            Log.e(TAG, "recordCrashlyticsException parse frames failed", e);
            return;
        }
        boolean recorded = recordException(throwable, customKeys);
        if (recorded) {
            Log.d(TAG, "recordCrashlyticsException success, frameCount=" + throwable.getStackTrace().length);
        }
    }

    /**
     * A null map still reaches setCustomKeys with an empty key set, so the call goes through but
     * sets no keys.
     */
    public static void setCustomKeys2(Map<String, String> customKeys){
        try {
            CustomKeysAndValues.Builder keysBuilder = new CustomKeysAndValues.Builder();
            if (customKeys != null) {
                for (Map.Entry<String, String> entry : customKeys.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    keysBuilder.putString(entry.getKey(), entry.getValue());
                }
            }
            FirebaseCrashlytics.getInstance().setCustomKeys(keysBuilder.build());
        } catch (RuntimeException e) {
            Log.e(TAG, "setCustomKeys failed", e);
        }
    }
    
    /**
     * Null or empty JSON gives no frames. Gson returns null for the JSON literal "null", which the
     * frames != null check handles. Missing fields fall back: class becomes "UnknownClass", method
     * becomes "UnknownMethod", an empty file name becomes null, and an absent line number is 0.
     */
    static Throwable buildThrowable(String name, String message, String framesJson) {
        List<StackFrame> frames = isNullOrEmpty(framesJson) ?
                new ArrayList<StackFrame>() :
                gson.fromJson(framesJson, new TypeToken<List<StackFrame>>() {
                }.getType());
        List<StackTraceElement> stackTraceElements = new ArrayList<>();
        if (frames != null) {
            for (StackFrame frame : frames) {
                if (frame == null) {
                    continue;
                }
                String className = isNullOrEmpty(frame.className) ? "UnknownClass" : frame.className;
                String methodName = isNullOrEmpty(frame.methodName) ? "UnknownMethod" : frame.methodName;
                String fileName = isNullOrEmpty(frame.fileName) ? null : frame.fileName;
                stackTraceElements.add(new StackTraceElement(className, methodName, fileName, frame.lineNumber));
            }
        }

        String exceptionName = isNullOrEmpty(name) ? "UnityException" : name;
        // Example: name "NullReferenceException" with message "obj" gives "NullReferenceException
        // : obj". An empty name and an empty message give just "UnityException".
        String exceptionMessage = isNullOrEmpty(message) ? exceptionName : exceptionName + " : " + message;
        Throwable throwable = new Exception(exceptionMessage);
        // This replaces the trace captured when the Exception was created, which would point into
        // this helper, with the parsed frames. An empty frame list gives an empty trace.
        throwable.setStackTrace(stackTraceElements.toArray(new StackTraceElement[0]));
        return throwable;
    }

    private static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Gson fills these fields by reflection and matches either the primary JSON key or one of its
     * alternates, so "Class", "class" and "library" all set className.
     */
    private static final class StackFrame {
        @SerializedName(value = "Class", alternate = {"class", "library"})
        private String className;
        @SerializedName(value = "Method", alternate = {"method", "symbol"})
        private String methodName;
        @SerializedName(value = "File", alternate = {"file", "fileName"})
        private String fileName;
        @SerializedName(value = "Line", alternate = {"line", "lineNumber"})
        private int lineNumber;
    }
}
