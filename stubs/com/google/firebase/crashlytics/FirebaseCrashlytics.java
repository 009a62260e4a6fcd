// Stand-in for Firebase Crashlytics, written for this project; not the library's code.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Writes what would be reported to the log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled)
            Log.e("FirebaseCrashlytics", "recorded", throwable);
    }

    public void log(String message) {
        if (collectionEnabled)
            Log.d("FirebaseCrashlytics", message);
    }
}
