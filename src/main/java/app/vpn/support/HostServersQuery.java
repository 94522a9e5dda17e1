/*
 * Callable that Room runs for each query of servers by host: it reads every row through
 * AllServersQuery.read and keeps only the first.
 */
package app.vpn.support;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;
import java.util.concurrent.Callable;

/** The query behind ServerDao.observeByHost(): the first server of the host, or null. */
public final class HostServersQuery implements Callable<LocationItem> {
    public final ServerRepositoryImpl dao;
    public final RoomSQLiteQuery statement;

    public HostServersQuery(ServerRepositoryImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public LocationItem call() {
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            List<LocationItem> rows = AllServersQuery.read(cursor);
            // The statement's own order decides which row comes first when several share the host;
            // no rows give null.
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            cursor.close();
        }
    }
}
