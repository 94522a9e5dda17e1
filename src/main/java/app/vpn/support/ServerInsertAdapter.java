/*
 * Writes LocationItem rows into the servers table with one SQL text and one binding routine.
 * ServerReplaceAdapter reuses both, so the two adapters write identical rows.
 */
package app.vpn.support;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.db.AppDB;

/** Writes a server row, replacing the row of the same id; an id of 0 gets a new one. */
public final class ServerInsertAdapter extends EntityInsertionAdapter<LocationItem> {
    /**
     * nullif turns an id of 0 into NULL, so the database picks the id; any other id replaces the
     * row with that id. The column order here must match the indexes used in bindRow.
     */
    public static final String SQL = "INSERT OR REPLACE INTO `servers` (`id`,`iso`,`city`,`country`,`host`,`status`,`weight`,`load`,`nearly`,`accessibility`,`ping`,`ip`,`favourite`,`free`,`params`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    public ServerInsertAdapter(AppDB db) {
        super(db);
    }

    @Override
    protected String createQuery() {
        return SQL;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, LocationItem item) {
        bindRow(statement, item);
    }

    /** Binds the fifteen columns in table order. */
    public static void bindRow(SupportSQLiteStatement statement, LocationItem item) {
        statement.bindLong(1, item.id);
        bindText(statement, 2, item.iso);
        bindText(statement, 3, item.city);
        bindText(statement, 4, item.country);
        bindText(statement, 5, item.host);
        statement.bindLong(6, item.status);
        statement.bindLong(7, item.weight);
        statement.bindLong(8, item.load);
        // Booleans are stored as 1 or 0.
        statement.bindLong(9, item.nearly ? 1 : 0);
        statement.bindLong(10, item.accessibility);
        statement.bindLong(11, item.ping);
        bindText(statement, 12, item.ip);
        statement.bindLong(13, item.favourite ? 1 : 0);
        statement.bindLong(14, item.free ? 1 : 0);
        bindText(statement, 15, item.params);
    }

    /**
     * A null string is bound as SQL NULL instead of being passed to bindString.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
