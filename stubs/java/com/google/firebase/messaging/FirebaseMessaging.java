package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.vpn.support.TokenSource;

/**
 * Stand-in for Firebase Cloud Messaging, whose push servers can't be had here. As with the real
 * one, callers get the push token through a task: there is no legacy instance-id source (b is
 * null), so they run blockingGetToken on the executor h. The token is made once per process.
 */
public final class FirebaseMessaging {
    private static final Map<FirebaseApp, FirebaseMessaging> INSTANCES = new HashMap<>();

    /** The legacy instance-id source: none here. */
    public final TokenSource b = null;
    /** The executor the token is fetched on. */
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
