/*
 * Immutable value; viewType picks the layout in AppsAdapter, and headerGroup places the row and
 * decides whether an app's box is checked.
 */
package app.vpn.support;

/** A row of the app list: a header, an app, or the empty row; group 0 holds the chosen apps, group 1 the rest. */
public final class AppItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int GROUP_CHOSEN = 0;
    public static final int GROUP_OTHER = 1;

    public final int viewType;
    public final int headerGroup;
    /** The app's label, or the row's text. */
    public final String label;
    /** Null for headers and the empty row. */
    public final String packageName;
    /**
     * The app's uid from ApplicationInfo; -1 for headers and the empty row.
     */
    public final int uid;

    public AppItem(int viewType, int headerGroup, String label, String packageName, int uid) {
        this.viewType = viewType;
        this.headerGroup = headerGroup;
        this.label = label;
        this.packageName = packageName;
        this.uid = uid;
    }

    /** The same app placed in another group. */
    public final AppItem inGroup(int group) {
        // Fields are final, so regrouping makes a new item and the cached installed list keeps its
        // group 1 originals.
        return new AppItem(this.viewType, group, this.label, this.packageName, this.uid);
    }
}
