/*
 * Shows a bottom sheet that lists server locations, lets the user search them by country or city,
 * and passes a chosen location to the main screen. onCreate takes the server DAO. onCreateView
 * inflates the layout through data binding and creates the view model. onViewCreated wires the
 * adapters, the DAO observer, the location click listener and the search field. filterLocations
 * checks the search text against allLocations and either restores the full list or builds a
 * grouped, padded result list. onLocationSelected updates the connection and the stored server
 * through the listener, then dismisses the sheet.
 */
package io.torderex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.databinding.DataBinderMapperImpl;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.appcompat.app.AppCompatDialog;
import app.vpn.support.AppPreferences;
import app.vpn.support.CodeSheet;
import app.vpn.support.ConnectTask;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.LocationItem;
import app.vpn.support.LocationSelectListener;
import app.vpn.support.LocationsHeaderAdapter;
import app.vpn.support.LocationsListAdapter;
import app.vpn.support.LocationsViewModel;
import app.vpn.support.MainLocationListener;
import app.vpn.support.MenuItemListener;
import app.vpn.support.SearchEditorListener;
import app.vpn.support.SearchTextWatcher;
import app.vpn.support.SelectionAdapter;
import app.vpn.support.ServerDao;
import app.vpn.support.ToggleConnectionTask;
import io.torderex.BR;
import io.torderex.R;
import io.torderex.TordeRexApp;

import java.util.ArrayList;

public class LocationsBottomSheet extends BottomSheetDialogFragment {

    public static final int DEFAULT_FLAG;

    public LocationsViewModel locationsViewModel;
    public EditText searchEditText;
    public View emptyResultView;
    public ServerDao locationsSource;

    /**
     * Full, unfiltered list that filterLocations searches. The constructor starts it empty, so a
     * search made before it is filled finds nothing.
     */
    public final ArrayList<LocationItem> allLocations;
    /**
     * onLocationSelected casts this to MainLocationListener, so any other implementation throws
     * ClassCastException there. When it is null, a selection only dismisses the sheet.
     */
    public LocationSelectionListener locationListener;

    public CodeSheet pendingDialog;

    static {
        DEFAULT_FLAG = 0;
    }

    public LocationsBottomSheet() {
        this.allLocations = new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so that onViewCreated can observe it. This needs the app singleton and
        // its database to exist already.
        this.locationsSource = TordeRexApp.instance.database.serverDao();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View root = inflater.inflate(R.layout.fragment_bottom_sheet_locations, container, false);
        // Binds the root that was already inflated through the generated mapper instead of
        // inflating again, so the binding and the returned view are the same tree.
        ViewDataBinding binding = mapper.getDataBinder(DataBindingUtil.getDefaultComponent(), root, R.layout.fragment_bottom_sheet_locations);
        View parent = binding.getRoot();
        this.locationsViewModel = new LocationsViewModel(this.requireActivity().getApplication());
        this.locationsViewModel.listAdapter.viewMode = 0;
        // Using the view lifecycle means bound LiveData stops updating once the view is destroyed,
        // even if the fragment itself lives on.
        binding.setLifecycleOwner(this.getViewLifecycleOwner());
        binding.setVariable(BR.viewModel, this.locationsViewModel);
        return parent;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        LocationsViewModel viewModel = this.locationsViewModel;
        LocationsHeaderAdapter headerAdapter = viewModel.headerAdapter;
        // Links the header adapter to the same list adapter the binding uses, before refresh is
        // called on it.
        headerAdapter.listAdapter = viewModel.listAdapter;
        headerAdapter.refresh(1);
        // The owner here is the fragment, not its view, so these updates stop only when the
        // fragment is destroyed.
        this.locationsSource.observeAll().observe(this, new MenuItemListener(8, this));
        this.locationsViewModel.listAdapter.onLocationClickListener = new LocationSelectListener(8, this);
        this.emptyResultView = v.findViewById(R.id.searchEmptyResultView);
        this.searchEditText = v.findViewById(R.id.searchEditText);
        this.searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        this.searchEditText.setOnEditorActionListener(new SearchEditorListener(this));
    }

    public final void filterLocations() {
        // Hidden first, and shown again below only when a non-empty query matches nothing.
        this.emptyResultView.setVisibility(View.GONE);
        EditText editText = this.searchEditText;
        ArrayList<LocationItem> list = this.allLocations;
        // A null field or an empty query falls through to the full list at the end of the method.
        if (editText != null && editText.getText().length() != 0) {
            // Matching ignores case, because both the query and each country or city are
            // lowercased with the default locale.
            String text = this.searchEditText.getText().toString().toLowerCase();
            if (text.isEmpty()) {
                this.locationsViewModel.setLocations(list);
            } else {
                ArrayList<LocationItem> filteredLocations = new ArrayList<>();
                // Country matches are collected first, so they come ahead of matches found only by
                // city. For query "an", every location whose country contains "an" is listed
                // first, then each remaining location whose city contains it.
                for (LocationItem location : list) {
                    if (location.country.toLowerCase().contains(text)) {
                        filteredLocations.add(location);
                    }
                }

                for (LocationItem location : list) {
                    // ArrayList.contains compares with LocationItem.equals, so a location already
                    // added by country is not added a second time. The check scans the result list
                    // for each location.
                    if (!filteredLocations.contains(location) && location.city.toLowerCase().contains(text)) {
                        filteredLocations.add(location);
                    }
                }

                LocationsListAdapter listAdapter = this.locationsViewModel.listAdapter;
                ArrayList<LocationItem> locations = new ArrayList<>(filteredLocations);
                if (locations.size() == 0) {
                    // An empty result still submits an empty list, so rows from an earlier search
                    // are cleared.
                    listAdapter.submitItems(new ArrayList<>());
                } else {
                    // One header row (1003) per country, followed by a row (1004) for each location
                    ArrayList<String> countries = new ArrayList<>();
                    ArrayList<LocationsListAdapter.Item> items = new ArrayList<>();
                    for (LocationItem location : locations) {
                        // A country row is added only at the first location of each country, and
                        // locations keep their result order rather than being regrouped.
                        if (!countries.contains(location.country)) {
                            countries.add(location.country);
                            items.add(new LocationsListAdapter.Item(LocationsListAdapter.TYPE_COUNTRY, location));
                        }
                        items.add(new LocationsListAdapter.Item(LocationsListAdapter.TYPE_LOCATION, location));
                    }

                    // Holds the number of real rows, counted before the blank padding is added.
                    listAdapter.lastItemCount = items.size();
                    // Short result lists are padded with blank rows
                    if (items.size() < 10) {
                        // For example, 2 matches in one country give 3 real rows, and 7 blank rows
                        // bring the list up to 10.
                        for (int i = items.size(); i < 10; i++) {
                            items.add(new LocationsListAdapter.Item(""));
                        }
                    }
                    listAdapter.submitItems(items);
                }

                // Returning here skips the expansion pass, because there are no country rows to
                // open.
                if (filteredLocations.size() == 0) {
                    this.emptyResultView.setVisibility(View.VISIBLE);
                    return;
                }

                SelectionAdapter tracker = this.locationsViewModel.listAdapter;
                // Opens every collapsed country row of the new result so its matches show without
                // a tap, walking from the last row back to the first.
                for (int i = tracker.items.size() - 1; i >= 0; i--) {
                    if (tracker.getViewType(i) == LocationsListAdapter.TYPE_COUNTRY && !tracker.isExpanded(i)) {
                        tracker.setExpanded(i, true);
                    }
                }
            }
            return;
        }

        // A null field or an empty query gives the view model the full list back.
        this.locationsViewModel.setLocations(list);
    }

    public final void onLocationSelected(LocationItem location) {
        LocationSelectionListener listener = this.locationListener;
        if (listener != null) {
            MainLocationListener mainLocationListener = (MainLocationListener) listener;
            MainActivity activity = mainLocationListener.activity;
            // When connected, picking a server other than the stored one toggles the connection on
            // the UI thread, while picking the current one leaves it alone. In the error state the
            // "v2" service action is sent instead.
            if (activity.vpnStore.isConnected()) {
                if (!location.host.equals(activity.prefs.getSelectedServerId())) {
                    activity.runOnUiThread(new ToggleConnectionTask(activity, 1));
                }
            } else if (activity.vpnStore.state == ConnectionState.ERROR) {
                activity.sendServiceAction("v2");
            }

            AppPreferences prefs = activity.prefs;
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            prefs.sharedPreferences.edit().putString(Constants.KEY_SELECTED_SERVER, location.host).apply();
            String id = location.host;
            // An empty host is still stored, but no connect task starts for it.
            if (!id.isEmpty()) {
                // A new thread is started for each selection, so the connect work runs off the UI
                // thread.
                Thread t = (new Thread(new ConnectTask(activity, 2, id)));
                t.start();
            }
        }

        // Runs in every case, whether or not a listener was set.
        this.dismiss();
    }

    /**
     * Cancelling dismisses any pending dialog and clears the query. searchEditText has to be bound
     * in onViewCreated before a cancel arrives.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.pendingDialog != null) {
            AppCompatDialog d = this.pendingDialog.dialog;
            if (d != null) {
                d.dismiss();
            }
        }

        // setText fires the search TextWatcher just as typing would.
        this.searchEditText.setText("");
    }

    /**
     * Has no methods. onLocationSelected reaches the activity by casting it to
     * MainLocationListener.
     */
    public interface LocationSelectionListener {
    }
}
