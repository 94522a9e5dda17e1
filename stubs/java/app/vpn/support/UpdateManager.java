package app.vpn.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in for Play's AppUpdateManager (no Play Store here): "no update" unless a test calls
 * offerUpdate(true). Its flow opens the store page; finishUpdate reports the update downloaded.
 */
public final class UpdateManager {
    public static final int DOWNLOADED = 11;
    private static volatile boolean offered;
    public final Context context;
    public InstallListener listener;
    public boolean installed;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /** Makes the next update checks offer an update or not. */
    public static void offerUpdate(boolean offer) {
        offered = offer;
    }

    public Request requestUpdateInfo() {
        return new Request(new Info(offered && !installed));
    }

    public void startUpdateFlowForResult(Info info, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
    }

    public void registerListener(InstallListener listener) {
        // Keeps only the latest listener and replaces any earlier one, where Play's manager keeps
        // every registered listener.
        this.listener = listener;
    }

    /** The accepted update downloads; the listener hears of it on the main thread. */
    public void finishUpdate(Info info) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InstallListener target = listener;
            if (target != null && info != null) {
                target.onStateUpdate(DOWNLOADED);
            }
        });
    }

    public void completeUpdate() {
        // Only marks the update installed so later checks find none, where Play's completeUpdate
        // installs the downloaded update and restarts the app.
        installed = true;
    }

    /** What an update check found. */
    public static final class Info {
        public final boolean available;

        public Info(boolean available) {
            this.available = available;
        }
    }

    /** A finished update check: its listener hears the answer at once. */
    public static final class Request {
        public final Info info;

        public Request(Info info) {
            this.info = info;
        }

        public Request addSuccessListener(OnSuccessListener<Info> listener) {
            listener.onSuccess(info);
            return this;
        }
    }

    public interface InstallListener {
        void onStateUpdate(int installStatus);
    }
}
