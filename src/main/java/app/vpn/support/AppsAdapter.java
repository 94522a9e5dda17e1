/*
 * Builds and shows the split-tunnelling rows. buildItems joins the cached installed apps with the
 * stored package choices into a header, the chosen rows, a second header and the other rows; each
 * row's view type then picks its layout and binding, and only app rows report clicks. The
 * installed list is shared static state, filled by LoadAppsTask or on first use here.
 */
package app.vpn.support;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import io.torderex.R;
import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.SettingsExcludeAppsActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The split-tunnelling app list: the chosen apps under their header (or the empty row), then the
 * other installed apps under theirs. A click on an app goes to {@code onItemClickListener}.
 */
public final class AppsAdapter extends RowAdapter<AppItem> {
    /** The installed apps, loaded ahead by LoadAppsTask when the settings screen opens; null until then. */
    public static volatile List<AppItem> installedApps;

    public final Application application;

    public AppsAdapter(Application application) {
        super(SettingsExcludeAppsActivity.AppDiffCallback::new);
        this.application = application;
    }

    /** The installed apps other than this one (the tunnel always decides for it), by label, in group 1. */
    public static List<AppItem> loadInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppItem> apps = new ArrayList<>();
        // Flags 0: plain ApplicationInfo for each installed package, system apps included.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                apps.add(new AppItem(AppItem.TYPE_APP, AppItem.GROUP_OTHER, pm.getApplicationLabel(info).toString(), info.packageName, info.uid));
            }
        }
        // Case-insensitive, e.g. alpha sorts before Beta.
        apps.sort((a, b) -> a.label.compareToIgnoreCase(b.label));
        return apps;
    }

    /** The rows for these stored packages; the first header names the mode (excluded or allowed apps). */
    public final List<AppItem> buildItems(List<ExcludeApp> chosen) {
        // The volatile field is read once, so one build uses one list even if LoadAppsTask stores
        // another meanwhile.
        List<AppItem> apps = installedApps;
        if (apps == null) {
            // Not preloaded yet: loads on the calling thread and caches the list for later builds.
            apps = loadInstalledApps(application);
            installedApps = apps;
        }
        // Stored packages that are no longer installed match no app and produce no row.
        Set<String> packages = new HashSet<>();
        for (ExcludeApp app : chosen) {
            packages.add(app.pkg);
        }
        // The mode only changes the header text; the rows stay the same.
        boolean allowed = new AppPreferences(application).sharedPreferences.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false);
        List<AppItem> rows = new ArrayList<>();
        rows.add(new AppItem(AppItem.TYPE_HEADER, AppItem.GROUP_CHOSEN,
                application.getString(allowed ? R.string.settingsAllowedApps : R.string.settingsExcludedApps), null, -1));
        List<AppItem> others = new ArrayList<>();
        for (AppItem app : apps) {
            if (packages.contains(app.packageName)) {
                // Chosen apps keep label order, since they are taken from the sorted list.
                rows.add(app.inGroup(AppItem.GROUP_CHOSEN));
            } else {
                others.add(app);
            }
        }
        // Only the header so far means nothing is chosen, e.g. an empty table.
        if (rows.size() == 1) {
            rows.add(new AppItem(AppItem.TYPE_EMPTY, AppItem.GROUP_CHOSEN, application.getString(R.string.settingsNoAppsChosen), null, -1));
        }
        rows.add(new AppItem(AppItem.TYPE_HEADER, AppItem.GROUP_OTHER, application.getString(R.string.settingsInstalledApps), null, -1));
        rows.addAll(others);
        return rows;
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and the empty row have their own layouts; any other type gets the app layout.
        int layout = viewType == AppItem.TYPE_HEADER ? R.layout.item_splitapp_header
                : viewType == AppItem.TYPE_EMPTY ? R.layout.item_splitapp_empty : R.layout.item_splitapp;
        Holder holder = inflate(parent, layout);
        if (viewType == AppItem.TYPE_APP) {
            // Headers and the empty row get no click reporting.
            reportClicks(holder, holder.itemView);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        AppItem item = items.get(position);
        // The empty row matches neither binding and stays as inflated.
        if (holder.binding instanceof ItemSplitappHeaderBinding) {
            ((ItemSplitappHeaderBinding) holder.binding).title.setText(item.label);
        } else if (holder.binding instanceof ItemSplitappBinding) {
            ItemSplitappBinding binding = (ItemSplitappBinding) holder.binding;
            binding.appName.setText(item.label);
            // Checked exactly for rows in the chosen group.
            binding.appCheckbox.setChecked(item.headerGroup == AppItem.GROUP_CHOSEN);
            try {
                // Looked up from the package manager on every bind.
                binding.appIcon.setImageDrawable(application.getPackageManager().getApplicationIcon(item.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since the list was loaded: the row keeps no icon.
                binding.appIcon.setImageDrawable(null);
            }
        }
    }
}
