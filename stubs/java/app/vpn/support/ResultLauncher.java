package app.vpn.support;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

/** Thin stand-in: the app's name for the Activity Result API's launcher; it hands on to it. */
public final class ResultLauncher {
    public final ActivityResultLauncher<Intent> launcher;

    public ResultLauncher(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    public void launch(Intent intent) {
        launcher.launch(intent);
    }
}
