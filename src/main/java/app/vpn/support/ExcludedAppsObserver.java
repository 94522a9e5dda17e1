/*
 * Observes the excluded-app rows and rewrites the summary text on every change, turning each
 * package into its label through SettingsActivity.getAppLabel.
 */
package app.vpn.support;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/** The app row's summary: the stored apps' labels, comma-separated; uninstalled ones left out. */
public final class ExcludedAppsObserver implements Observer<List<ExcludeApp>> {
    public final SettingsActivity activity;
    public final TextView summary;

    public ExcludedAppsObserver(SettingsActivity activity, TextView summary) {
        this.activity = activity;
        this.summary = summary;
    }

    @Override
    public final void onChanged(List<ExcludeApp> apps) {
        List<String> labels = new ArrayList<>();
        for (ExcludeApp app : apps) {
            String label = activity.getAppLabel(app.pkg);
            // Empty labels are skipped, so no stray comma appears; with nothing left, the summary
            // becomes empty.
            if (!label.isEmpty()) {
                labels.add(label);
            }
        }
        summary.setText(String.join(", ", labels));
    }
}
