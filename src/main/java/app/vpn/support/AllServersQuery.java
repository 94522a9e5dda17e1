/*
 * Runs a prepared Room query against the repository's database and maps each cursor row to a
 * LocationItem by column name. call owns the cursor and closes it, while read only iterates it, so
 * read can serve any cursor with the same columns.
 */
package app.vpn.support;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The query behind ServerDao.observeAll(), run again on every servers write. */
public final class AllServersQuery implements Callable<List<LocationItem>> {
    public final ServerRepositoryImpl dao;
    public final RoomSQLiteQuery statement;

    public AllServersQuery(ServerRepositoryImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<LocationItem> call() {
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // The finally closes the cursor even when a missing column makes read throw.
            return read(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Every row of a servers cursor. */
    public static List<LocationItem> read(Cursor cursor) {
        List<LocationItem> list = new ArrayList<>(cursor.getCount());
        // A fresh cursor sits before the first row, so moveToNext visits every row, and none for
        // an empty result.
        while (cursor.moveToNext()) {
            LocationItem item = new LocationItem(text(cursor, "iso"), text(cursor, "country"), text(cursor, "city"),
                    text(cursor, "host"), text(cursor, "ip"), number(cursor, "load"), number(cursor, "nearly") != 0,
                    number(cursor, "free") != 0);
            item.id = number(cursor, "id");
            item.status = number(cursor, "status");
            item.weight = number(cursor, "weight");
            item.accessibility = number(cursor, "accessibility");
            item.ping = number(cursor, "ping");
            item.favourite = number(cursor, "favourite") != 0;
            item.params = text(cursor, "params");
            list.add(item);
        }
        return list;
    }

    private static String text(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        // A NULL column gives null rather than an empty string.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int number(Cursor cursor, String column) {
        return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }
}
