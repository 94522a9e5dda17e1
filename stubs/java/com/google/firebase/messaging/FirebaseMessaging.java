package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging (its servers can't be had here): with no legacy instance-id
 * source (iid), callers run blockingGetToken on initExecutor; the token is made once per process.
 */
public final class FirebaseMessaging {
    private static final Map<FirebaseApp, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final FirebaseInstanceIdInternal iid = null;
    public final Executor initExecutor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "firebase-token");
        thread.setDaemon(true);
        return thread;
    });
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        FirebaseMessaging messaging = INSTANCES.get(app);
        if (messaging == null) {
            messaging = new FirebaseMessaging();
            INSTANCES.put(app, messaging);
        }
        return messaging;
    }

    /** This installation's push token. */
    public synchronized String blockingGetToken() {
        if (token == null) {
            // A random UUID made on the device, where Firebase Cloud Messaging gets its token from
            // its servers and keeps it across restarts.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
