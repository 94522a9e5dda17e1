/*
 * Runs ServerInsertAdapter's insert-or-replace through a deletion-or-update adapter. It reuses
 * that adapter's SQL and binding, so the rows it writes match.
 */
package app.vpn.support;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.db.AppDB;

/** The servers write of insert() and insertAll(), as ServerInsertAdapter's; raw, as insertAll binds a raw list. */
@SuppressWarnings("rawtypes")
public final class ServerReplaceAdapter extends EntityDeletionOrUpdateAdapter {
    public ServerReplaceAdapter(AppDB db) {
        super(db);
    }

    @Override
    protected String createQuery() {
        return ServerInsertAdapter.SQL;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object item) {
        // Every element must be a LocationItem; any other type fails this cast.
        ServerInsertAdapter.bindRow(statement, (LocationItem) item);
    }
}
