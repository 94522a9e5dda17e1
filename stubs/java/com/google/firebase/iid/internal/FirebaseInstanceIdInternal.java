package com.google.firebase.iid.internal;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase's internal instance-id interface (Firebase can't be had here): a source of the push token. */
public interface FirebaseInstanceIdInternal {
    Task<String> getTokenTask();
}
