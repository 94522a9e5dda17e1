/*
 * Deletes a LocationItem's row by id alone. The other fields are ignored, and an id with no
 * matching row deletes nothing.
 */
package app.vpn.support;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.db.AppDB;

/** Deletes the server row of the item's id. */
public final class ServerDeleteAdapter extends EntityDeletionOrUpdateAdapter<LocationItem> {
    public ServerDeleteAdapter(AppDB db) {
        super(db);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM `servers` WHERE `id` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, LocationItem item) {
        // Index 1 is the query's only placeholder.
        statement.bindLong(1, item.id);
    }
}
