package app.vpn.support;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase's internal instance-id interface (Firebase can't be had here): a source of the push token. */
public interface TokenSource {
    Task<String> getTokenTask();
}
