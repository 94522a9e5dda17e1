/*
 * One object serves three callback interfaces, one per settings screen; each method casts target
 * to the screen that uses it, so a mismatched target fails with a ClassCastException.
 */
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
 * Callbacks of the settings screens; {@code action} picks the type of {@code target}: 7
 * SettingsActivity, 8 SettingsExcludeAppsActivity, 9 SettingsExcludeIpsActivity.
 */
public final class ActivityCallback implements ActivityResultCallback<ActivityResult>, RowAdapter.OnItemClickListener<AppItem>,
        Observer<List<ExcludeIp>> {
    public final Object target;

    public ActivityCallback(int action, Object target) {
        this.target = target;
    }

    /** 7: back from the app list; a connected tunnel still runs with the old list. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        // onItemClick sets RESULT_OK on any change, so leaving the list unchanged shows no
        // reconnect dialog.
        if (result.getResultCode() == Activity.RESULT_OK) {
            ((SettingsActivity) target).showReconnectDialog();
        }
    }

    /** 8: a chosen app (group 0) is dropped, any other chosen, off the main thread; the list follows the rows' LiveData. */
    @Override
    public final void onItemClick(AppItem item) {
        SettingsExcludeAppsActivity activity = (SettingsExcludeAppsActivity) target;
        AppListSource dao = activity.appsSource;
        if (item.headerGroup == AppItem.GROUP_CHOSEN) {
            // Each click starts its own thread, so two quick clicks may reach the table in either
            // order.
            new Thread(() -> dao.delete(item.packageName)).start();
        } else {
            new Thread(() -> dao.insert(new ExcludeApp(item.packageName))).start();
        }
        // Marks the list as changed for the settings screen's onActivityResult.
        activity.setResult(Activity.RESULT_OK);
    }

    /** 9: keeps the stored IPs for addIp's duplicate check and shows them. */
    @Override
    public final void onChanged(List<ExcludeIp> ips) {
        SettingsExcludeIpsActivity activity = (SettingsExcludeIpsActivity) target;
        // Stored before the adapter update, so addIp checks against the list being shown.
        activity.excludedIps = ips;
        activity.adapter.setItems(ips);
    }
}
