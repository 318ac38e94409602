// Stand-in for Firebase Crashlytics (library not served here): one instance that reports and sends
// nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** No report is sent here, so the user id is not kept. */
    public void setUserId(String identifier) {
    }
}
