package app.vpn.support;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Thin stand-in: com.google.android.gms.tasks.TaskCompletionSource, with its task as the field the app's code reads. */
public class TaskSource<T> extends TaskCompletionSource<T> {
    public final Task<T> task = getTask();
}
