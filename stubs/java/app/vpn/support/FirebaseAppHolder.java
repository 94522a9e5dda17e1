package app.vpn.support;

import com.google.firebase.FirebaseApp;

/** Thin stand-in: FirebaseApp.getInstance() under the name the app's code calls. */
public final class FirebaseAppHolder {
    private FirebaseAppHolder() {
    }

    public static FirebaseApp getDefault() {
        return FirebaseApp.getInstance();
    }
}
