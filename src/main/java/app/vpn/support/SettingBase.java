/*
 * Holds a setting's store, name and default for subclasses, which implement parse to read the
 * stored text. The default is kept as given and is never passed through parse.
 */
package app.vpn.support;

import javax.annotation.Nullable;

/** A named setting with a default; subclasses turn its stored text into a value. */
public abstract class SettingBase {
    public final SettingsStore store;
    public final String name;
    public final Object defaultValue;

    public SettingBase(SettingsStore store, String name, Object defaultValue) {
        this.store = store;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The value of this text, or null for none. */
    @Nullable
    public abstract Object parse(String str);
}
