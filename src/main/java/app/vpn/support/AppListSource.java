/*
 * getAll is observed, so each insert or delete reaches observers as a fresh list.
 */
package app.vpn.support;

import androidx.lifecycle.LiveData;

import io.torderex.data.models.ExcludeApp;

import java.util.List;

/** The exclude_apps table: the packages of the split-tunnelling app list. */
public interface AppListSource {
    LiveData<List<ExcludeApp>> getAll();

    void insert(ExcludeApp app);

    /** Deletes the rows of this package. */
    void delete(String pkg);
}
