package app.vpn.support;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.db.AppDB;

/**
 * The servers write that insert() and insertAll() go through: it replaces the row of the same id,
 * or adds one. Raw, because insertAll binds the items of a raw list.
 */
@SuppressWarnings("rawtypes")
public final class ServerReplaceAdapter extends EntityDeletionOrUpdateAdapter {
    public ServerReplaceAdapter(AppDB db) {
        super(db);
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `servers` (`id`,`iso`,`city`,`country`,`host`,`status`,`weight`,`load`,`nearly`,`accessibility`,`ping`,`ip`,`favourite`,`free`,`params`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object item) {
        ServerInsertAdapter.bindRow(statement, (LocationItem) item);
    }
}
