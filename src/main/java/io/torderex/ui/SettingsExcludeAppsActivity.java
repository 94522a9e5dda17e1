/*
 * Shows the split-tunneling app list in a RecyclerView and keeps it in step with the exclude
 * table. onCreate picks the toolbar title from the inverted flag, sets up the list with its
 * adapter and decoration, observes the exclude DAO through a result handler, and attaches an item
 * click callback to the adapter. AppDiffCallback is the DiffUtil rule for comparing two lists of
 * AppItem.
 */
package io.torderex.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vpn.support.ActionClickListener;
import app.vpn.support.ActivityCallback;
import app.vpn.support.AppItem;
import app.vpn.support.AppListSource;
import app.vpn.support.AppPreferences;
import app.vpn.support.AppsAdapter;
import app.vpn.support.BaseActivity;
import app.vpn.support.Constants;
import app.vpn.support.LastItemDecoration;
import app.vpn.support.ResultHandler;
import io.torderex.R;
import io.torderex.TordeRexApp;

import java.util.List;

public class SettingsExcludeAppsActivity extends BaseActivity {

    public static final int DEFAULT_FLAG;

    public RecyclerView recyclerView;
    public AppsAdapter appsAdapter;
    public AppPreferences prefs;
    public View progressIndicator;
    public AppListSource appsSource;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_exclude_apps);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.prefs = new AppPreferences(this);
        String excludeTitle = this.prefs.sharedPreferences.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false)
                ? this.getString(R.string.settingsAllowedApps)
                : this.getString(R.string.settingsExcludedApps);
        toolbar.setTitle(excludeTitle);
        toolbar.setNavigationOnClickListener(new ActionClickListener(1, this));

        this.appsAdapter = new AppsAdapter(this.getApplication());
        this.progressIndicator = this.findViewById(R.id.progressIndicator);

        this.recyclerView = this.findViewById(R.id.recyclerView);
        // Tells RecyclerView that changes to the items never resize the list view itself, so it
        // can skip a relayout on each change.
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(llm);

        RecyclerView view = this.recyclerView;
        // Built with the list's own context, and added before the adapter is set.
        view.addItemDecoration(new LastItemDecoration(view.getContext()));
        this.recyclerView.setAdapter(this.appsAdapter);
        this.appsSource = TordeRexApp.instance.database.excludeDao();
        // Tied to this activity's lifecycle, so database updates stop once it is destroyed.
        this.appsSource.getAll().observe(this, new ResultHandler(7, this));
        this.appsAdapter.onItemClickListener = new ActivityCallback(8, this);
    }

    /**
     * Items match when their labels are equal. A matched item counts as unchanged when uid,
     * viewType and headerGroup all agree, and any other field is ignored by the content check.
     */
    public static final class AppDiffCallback extends DiffUtil.Callback {
        public final List<AppItem> oldList;
        public final List<AppItem> newList;

        public AppDiffCallback(List<AppItem> oldList, List<AppItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public final int getOldListSize() {
            return this.oldList.size();
        }

        @Override
        public final int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            AppItem oldItem = this.oldList.get(oldItemPosition);
            AppItem newItem = this.newList.get(newItemPosition);
            boolean uidSame = oldItem.uid == newItem.uid;
            boolean viewTypeSame = oldItem.viewType == newItem.viewType;
            boolean headerGroupSame = oldItem.headerGroup == newItem.headerGroup;
            return uidSame && viewTypeSame && headerGroupSame;
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Labels must be non-null on old items, or equals throws. Two rows with the same label
            // are treated as the same item.
            boolean labelSame = this.oldList.get(oldItemPosition).label.equals(this.newList.get(newItemPosition).label);
            return labelSame;
        }
    }
}
