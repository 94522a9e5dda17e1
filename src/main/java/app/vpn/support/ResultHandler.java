/*
 * One class serves five callbacks for different owners. Each method casts target to the type its
 * case needs, so an instance must only be registered for the callback that matches the object it
 * was built with. The action number is not kept; only the target decides behaviour. Cases 8 and 6
 * chain: deleting an excluded IP sets RESULT_OK on its screen, and case 6 turns that result into
 * the reconnect dialog.
 */
package app.vpn.support;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.MainActivity;
import io.torderex.ui.SettingsActivity;
import io.torderex.ui.SettingsExcludeAppsActivity;
import io.torderex.ui.SettingsExcludeIpsActivity;
import io.torderex.vpn.TordeRexService;

import java.util.List;

/**
 * {@code action} picks the type of {@code target}: 5 MainActivity, 6 SettingsActivity, 7
 * SettingsExcludeAppsActivity, 8 SettingsExcludeIpsActivity, 9 TordeRexService.
 */
public final class ResultHandler implements VpnStateStore.StateListener, ActivityResultCallback<ActivityResult>,
        Observer<List<ExcludeApp>>, RowAdapter.OnItemClickListener<ExcludeIp>, OnSuccessListener<String> {
    public final Object target;

    public ResultHandler(int action, Object target) {
        this.target = target;
    }

    /** 5: called from any thread; the screen is updated on its UI thread. */
    @Override
    public final void onStateChanged(ConnectionState state) {
        MainActivity activity = (MainActivity) target;
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> activity.updateConnectionState(state));
    }

    /** 6: back from the IP list; a connected tunnel still runs with the old list. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ((SettingsActivity) target).showReconnectDialog();
        }
    }

    /** 7: the stored packages changed; the app list is built again. */
    @Override
    public final void onChanged(List<ExcludeApp> apps) {
        SettingsExcludeAppsActivity activity = (SettingsExcludeAppsActivity) target;
        activity.appsAdapter.setItems(activity.appsAdapter.buildItems(apps));
        // Hidden after every delivery, so the indicator shows only until the first list arrives.
        activity.progressIndicator.setVisibility(View.GONE);
    }

    /** 8: deletes the row off the main thread and reports the change. */
    @Override
    public final void onItemClick(ExcludeIp ip) {
        SettingsExcludeIpsActivity activity = (SettingsExcludeIpsActivity) target;
        ExcludeIpDao dao = activity.viewModel;
        // The delete runs on its own thread while the result is set at once, before the delete has
        // finished.
        new Thread(() -> dao.delete(ip)).start();
        activity.setResult(Activity.RESULT_OK);
    }

    /** 9: stores the push token, sent with every status request. */
    @Override
    public final void onSuccess(String token) {
        ((TordeRexService) target).settings.prefs.edit().putString(Constants.KEY_PUSH_TOKEN, token).apply();
    }
}
