package app.vpn.support;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.SettingsActivity;
import io.torderex.ui.SettingsExcludeAppsActivity;
import io.torderex.ui.SettingsExcludeIpsActivity;

import java.util.List;

/**
 * Callback shared by the settings screens; {@code action} selects the handler and the type of
 * {@code target}: 7 SettingsActivity (back from the app list), 8 SettingsExcludeAppsActivity (an
 * app row's toggle), 9 SettingsExcludeIpsActivity (the stored IPs).
 */
public final class ActivityCallback implements ActivityResultCallback<ActivityResult>, AppsAdapter.OnItemClickListener,
        Observer<List<NamedCounter>> {
    public final int action;
    public final Object target;

    public ActivityCallback(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /** 7: an app was chosen or dropped; a connected tunnel still runs with the old list. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ((SettingsActivity) this.target).showReconnectDialog();
        }
    }

    /**
     * 8: a chosen app (group 0) is dropped and any other is chosen, off the main thread; the list
     * follows through the stored rows' LiveData.
     */
    @Override
    public final void onItemClick(AppItem item) {
        SettingsExcludeAppsActivity activity = (SettingsExcludeAppsActivity) this.target;
        AppListSource dao = activity.appsSource;
        if (item.headerGroup == AppItem.GROUP_CHOSEN) {
            new Thread(() -> dao.delete(item.packageName)).start();
        } else {
            new Thread(() -> dao.insert(new ExcludeApp(item.packageName))).start();
        }
        activity.setResult(Activity.RESULT_OK);
    }

    /** 9: keeps the list for addIp's duplicate check and shows it. */
    @Override
    public final void onChanged(List<NamedCounter> ips) {
        SettingsExcludeIpsActivity activity = (SettingsExcludeIpsActivity) this.target;
        activity.excludedIps = ips;
        activity.adapter.setItems(ips);
    }
}
