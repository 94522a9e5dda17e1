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
 * Callback shared by several screens; {@code action} selects the handler and the type of
 * {@code target}: 5 MainActivity (state changes), 6 SettingsActivity (back from the excluded-IP
 * screen), 7 SettingsExcludeAppsActivity (the stored apps), 8 SettingsExcludeIpsActivity (a row's
 * remove), 9 TordeRexService (the push token).
 */
public final class ResultHandler implements ConnectionState2.StateListener, ActivityResultCallback<ActivityResult>,
        Observer<List<ExcludeApp>>, IpAdapter.OnItemClickListener, OnSuccessListener<String> {
    public final int action;
    public final Object target;

    public ResultHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /** 5: the state store calls this from any thread, so the screen is updated on its UI thread. */
    @Override
    public final void onStateChanged(ConnectionState state) {
        MainActivity activity = (MainActivity) this.target;
        activity.runOnUiThread(() -> activity.updateConnectionState(state));
    }

    /** 6: an IP was added or removed; a connected tunnel still runs with the old list. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ((SettingsActivity) this.target).showReconnectDialog();
        }
    }

    /** 7: the stored packages changed; the installed apps are listed again around them. */
    @Override
    public final void onChanged(List<ExcludeApp> apps) {
        SettingsExcludeAppsActivity activity = (SettingsExcludeAppsActivity) this.target;
        activity.appsAdapter.setItems(activity.appsAdapter.buildItems(apps));
        activity.progressIndicator.setVisibility(View.GONE);
    }

    /** 8: deletes the row off the main thread (Room forbids I/O there) and reports the change. */
    @Override
    public final void onItemClick(NamedCounter ip) {
        SettingsExcludeIpsActivity activity = (SettingsExcludeIpsActivity) this.target;
        ExcludedIpsViewModel dao = activity.viewModel;
        new Thread(() -> dao.delete(ip)).start();
        activity.setResult(Activity.RESULT_OK);
    }

    /** 9: the push token, sent with every status request. */
    @Override
    public final void onSuccess(String token) {
        ((TordeRexService) this.target).settings.prefs.edit().putString(Constants.KEY_PUSH_TOKEN, token).apply();
    }
}
