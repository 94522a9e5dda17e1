package app.vpn.support;

import android.database.Cursor;

import java.util.List;
import java.util.concurrent.Callable;

/** The query behind ServerDao.observeByHost(): the first server of the host, or null. */
public final class HostServersQuery implements Callable<LocationItem> {
    public final ServerRepositoryImpl dao;
    public final RoomStatement statement;

    public HostServersQuery(ServerRepositoryImpl dao, RoomStatement statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public LocationItem call() {
        Cursor cursor = RoomCursorUtils.query(dao.database, statement);
        try {
            List<LocationItem> rows = AllServersQuery.read(cursor);
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            cursor.close();
        }
    }
}
