package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.vpn.support.TokenSource;

/**
 * Stand-in for Firebase Cloud Messaging (its servers can't be had here): with no legacy instance-id
 * source (b), callers run blockingGetToken on the executor h; the token is made once per process.
 */
public final class FirebaseMessaging {
    private static final Map<FirebaseApp, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final TokenSource b = null;
    public final Executor h = Executors.newSingleThreadExecutor(task -> {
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
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
