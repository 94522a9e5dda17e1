/*
 * Observes the excluded-IP rows and rewrites the summary text on every change.
 */
package app.vpn.support;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import io.torderex.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/** The excluded-IP row's summary: the stored addresses, comma-separated. */
public final class ExcludedIpsObserver implements Observer<List<ExcludeIp>> {
    public final TextView summary;

    public ExcludedIpsObserver(SettingsActivity activity, TextView summary) {
        this.summary = summary;
    }

    @Override
    public final void onChanged(List<ExcludeIp> ips) {
        List<String> names = new ArrayList<>();
        for (ExcludeIp ip : ips) {
            // Addresses keep the list's order: rows a and b give "a, b", and an empty list gives
            // an empty summary.
            names.add(ip.ip);
        }
        summary.setText(String.join(", ", names));
    }
}
