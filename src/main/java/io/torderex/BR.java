/*
 * Compile-time constant ids naming data-binding variables. Callers inline their values, so
 * changing one needs a recompile of the classes that use it.
 */
package io.torderex;

/** The data binding variable ids of the app's layouts. */
public final class BR {
    public static final int _all = 0;

    /** The LocationsViewModel of fragment_bottom_sheet_locations. */
    public static final int viewModel = 8;

    private BR() {
    }
}
