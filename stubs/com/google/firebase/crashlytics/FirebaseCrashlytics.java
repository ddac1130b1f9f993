// Stand-in for Firebase Crashlytics (not served by the package registries): prints each report
// instead of sending it.
package com.google.firebase.crashlytics;

import java.util.Arrays;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // A null throwable throws here at getStackTrace, unlike Crashlytics, which ignores it with
        // a warning.
        System.out.println("Crashlytics: exception " + throwable + " at " + Arrays.toString(throwable.getStackTrace()));
    }

    public void recordException(Throwable throwable, CustomKeysAndValues keysAndValues) {
        recordException(throwable);
        setCustomKeys(keysAndValues);
    }

    public void log(String message) {
        System.out.println("Crashlytics: log " + message);
    }

    public void setUserId(String userId) {
        System.out.println("Crashlytics: user " + userId);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        System.out.println("Crashlytics: keys " + keysAndValues.keysAndValues);
    }
}
