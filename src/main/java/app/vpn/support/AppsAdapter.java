package app.vpn.support;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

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
public final class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {

    /** The installed apps, loaded ahead by LoadAppsTask when the settings screen opens; null until then. */
    public static volatile List<AppItem> installedApps;

    public final Application application;
    public List<AppItem> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public AppsAdapter(Application application) {
        this.application = application;
    }

    /** The installed apps other than this one (the tunnel always decides for it), by label, in group 1. */
    public static List<AppItem> loadInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppItem> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                apps.add(new AppItem(AppItem.TYPE_APP, AppItem.GROUP_OTHER, pm.getApplicationLabel(info).toString(), info.packageName, info.uid));
            }
        }
        apps.sort((a, b) -> a.label.compareToIgnoreCase(b.label));
        return apps;
    }

    /** The rows for these stored packages; the first header names the mode (excluded or allowed apps). */
    public final List<AppItem> buildItems(List<ExcludeApp> chosen) {
        List<AppItem> apps = installedApps;
        if (apps == null) {
            apps = loadInstalledApps(this.application);
            installedApps = apps;
        }
        Set<String> packages = new HashSet<>();
        for (ExcludeApp app : chosen) {
            packages.add(app.pkg);
        }
        boolean allowed = new AppPreferences(this.application).sharedPreferences.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false);
        List<AppItem> rows = new ArrayList<>();
        rows.add(new AppItem(AppItem.TYPE_HEADER, AppItem.GROUP_CHOSEN,
                this.application.getString(allowed ? R.string.settingsAllowedApps : R.string.settingsExcludedApps), null, -1));
        List<AppItem> others = new ArrayList<>();
        for (AppItem app : apps) {
            if (packages.contains(app.packageName)) {
                rows.add(app.inGroup(AppItem.GROUP_CHOSEN));
            } else {
                others.add(app);
            }
        }
        if (rows.size() == 1) {
            rows.add(new AppItem(AppItem.TYPE_EMPTY, AppItem.GROUP_CHOSEN, this.application.getString(R.string.settingsNoAppsChosen), null, -1));
        }
        rows.add(new AppItem(AppItem.TYPE_HEADER, AppItem.GROUP_OTHER, this.application.getString(R.string.settingsInstalledApps), null, -1));
        rows.addAll(others);
        return rows;
    }

    /** Shows the new rows, animating only what changed. */
    public final void setItems(List<AppItem> newItems) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SettingsExcludeAppsActivity.AppDiffCallback(this.items, newItems));
        this.items = newItems;
        diff.dispatchUpdatesTo(this);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).viewType;
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == AppItem.TYPE_HEADER ? R.layout.item_splitapp_header
                : viewType == AppItem.TYPE_EMPTY ? R.layout.item_splitapp_empty : R.layout.item_splitapp;
        Holder holder = new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, false));
        if (viewType == AppItem.TYPE_APP) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && this.onItemClickListener != null) {
                    this.onItemClickListener.onItemClick(this.items.get(position));
                }
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        AppItem item = this.items.get(position);
        if (holder.binding instanceof ItemSplitappHeaderBinding) {
            ((ItemSplitappHeaderBinding) holder.binding).title.setText(item.label);
        } else if (holder.binding instanceof ItemSplitappBinding) {
            ItemSplitappBinding binding = (ItemSplitappBinding) holder.binding;
            binding.appName.setText(item.label);
            binding.appCheckbox.setChecked(item.headerGroup == AppItem.GROUP_CHOSEN);
            try {
                binding.appIcon.setImageDrawable(this.application.getPackageManager().getApplicationIcon(item.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since the list was loaded: the row keeps no icon.
                binding.appIcon.setImageDrawable(null);
            }
        }
    }

    /** Told which app row was clicked. */
    public interface OnItemClickListener {
        void onItemClick(AppItem item);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ViewDataBinding binding;

        public Holder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
