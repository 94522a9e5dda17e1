package app.vpn.support;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

/** The app's activities: AppCompat, with the Activity Result API taking the callback first. */
public class BaseActivity extends AppCompatActivity {

    public final ResultLauncher registerForActivityResult(ActivityResultCallback<ActivityResult> callback, ResultContract contract) {
        return new ResultLauncher(registerForActivityResult(contract, callback));
    }

    public final ResultLauncher registerForResult(ActivityResultCallback<ActivityResult> callback, ResultContract contract) {
        return registerForActivityResult(callback, contract);
    }
}
