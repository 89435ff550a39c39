/*
 * Stand-in for com.google.firebase.FirebaseApp (the Firebase artifact is not on the class path).
 * It keeps only the member the app calls and connects to nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Reads no options; Firebase's own method returns null when the app's resources hold none.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
