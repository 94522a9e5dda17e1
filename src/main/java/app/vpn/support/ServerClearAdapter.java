/*
 * Reusable compiled statement that empties the servers table; SharedSQLiteStatement lets every
 * call share one statement.
 */
package app.vpn.support;

import androidx.room.SharedSQLiteStatement;

import io.torderex.data.db.AppDB;

/** Empties the servers table: deleteAll binds 1 (true), so every row matches. */
public final class ServerClearAdapter extends SharedSQLiteStatement {
    public ServerClearAdapter(AppDB db) {
        super(db);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM `servers` WHERE ?";
    }
}
