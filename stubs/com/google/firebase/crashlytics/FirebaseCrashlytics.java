/*
 * Stand-in for Firebase Crashlytics, which no public registry serves for a plain Java build. It keeps
 * the calls the app makes and writes them to android.util.Log instead of a crash-reporting service.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
