package com.google.firebase;

/** Stand-in for Firebase's app object (Firebase can't be had here): just the default app. */
public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        // Always returns the default app, where Firebase throws if the default app was never
        // initialized.
        return DEFAULT;
    }
}
