package app.vpn.support;

import android.content.Context;

/** Stand-in for the Play update component's builder (ModuleHolder(0)) and context module (ModuleHolder(context)). */
public final class ModuleHolder {
    public final Context context;
    public ModuleHolder contextModule;

    public ModuleHolder(int unused) {
        this.context = null;
    }

    public ModuleHolder(Context context) {
        this.context = context;
    }
}
