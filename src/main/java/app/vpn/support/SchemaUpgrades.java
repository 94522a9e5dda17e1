package app.vpn.support;

import android.database.sqlite.SQLiteDatabase;

/** The schema upgrades of a SQLite database, one Step per version. */
public final class SchemaUpgrades {
    private SchemaUpgrades() {
    }

    /** One upgrade step, run on the open database. */
    public interface Step {
        void migrate(SQLiteDatabase db);
    }
}
