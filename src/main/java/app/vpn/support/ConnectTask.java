/*
 * Runnable for work that must happen off the UI thread, with the action code choosing the job.
 */
package app.vpn.support;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import io.torderex.ui.MainActivity;

/**
 * {@code action} picks the types of {@code target} and {@code arg}: 1 FirebaseMessaging and the
 * TaskCompletionSource of its token, 2 MainActivity and the host of the server to show.
 */
public final class ConnectTask implements Runnable {
    public final Object target;
    public final int action;
    public final Object arg;

    public ConnectTask(Object target, int action, Object arg) {
        this.target = target;
        this.action = action;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (action) {
            case 1:
                ((TaskCompletionSource) arg).setResult(((FirebaseMessaging) target).blockingGetToken());
                return;
            // Every action other than 1 takes this path, not only 2. A host with no stored server
            // passes a null location on to LocationUpdateTask.
            default:
                // Read off the UI thread, shown on it.
                MainActivity activity = (MainActivity) target;
                LocationItem location = activity.db.serverDao().findByHost((String) arg);
                activity.runOnUiThread(new LocationUpdateTask(activity, location, 0));
        }
    }
}
