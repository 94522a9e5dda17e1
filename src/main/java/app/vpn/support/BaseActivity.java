/*
 * Base activity adding a callback-first overload of registerForActivityResult that forwards to
 * AppCompat's contract-first one.
 */
package app.vpn.support;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

/** The app's activities: AppCompat, with the Activity Result API taking the callback first. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Returns the framework's launcher; like the method it calls, it must run before the activity
     * is started.
     */
    public final ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultCallback<ActivityResult> callback, ActivityResultContract<Intent, ActivityResult> contract) {
        return registerForActivityResult(contract, callback);
    }
}
