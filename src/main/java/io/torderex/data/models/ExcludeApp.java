/*
 * Row model whose pkg is fixed at construction; id starts at 0 until it is set.
 */
package io.torderex.data.models;

/** A row of exclude_apps: a package in the split-tunnelling app list. */
public final class ExcludeApp {
    public int id;
    public final String pkg;

    public ExcludeApp(String pkg) {
        this.pkg = pkg;
    }
}
