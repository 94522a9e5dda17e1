/*
 * Groups the migration Step interface; each Step changes the given database in place.
 */
package app.vpn.support;

import android.database.sqlite.SQLiteDatabase;

/** A SQLite database's schema upgrades, one Step per version. */
public final class SchemaUpgrades {
    private SchemaUpgrades() {
    }

    public interface Step {
        void migrate(SQLiteDatabase db);
    }
}
