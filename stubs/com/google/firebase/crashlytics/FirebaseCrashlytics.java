/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (the Firebase artifact is not on
 * the class path). It keeps only the members the app calls and reports nowhere: crash reports are
 * neither collected nor sent.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // The flag is kept, but nothing reads it; Crashlytics itself saves the setting and stops
        // or resumes collecting.
        collectionEnabled = enabled;
    }

    public void sendUnsentReports() {
        // Nothing is collected, so nothing is sent.
    }
}
