/*
 * Room DAO for exclude_ips, which also lends its observe helper to ExcludeDaoImpl. Writes run in a
 * transaction through Room adapters: insert binds the id and the address, while delete matches on
 * id alone. Reads wrap one query in LiveData from the invalidation tracker, so observers get a
 * fresh list after every write to the named table.
 */
package app.vpn.support;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/** The exclude_ips DAO: the IP addresses kept out of the tunnel. */
public final class ExcludeIpDaoImpl implements ExcludeIpDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<ExcludeIp> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<ExcludeIp> deleteAdapter;

    public ExcludeIpDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertAdapter = new EntityInsertionAdapter<ExcludeIp>(db) {
            @Override
            protected String createQuery() {
                // An id of 0 becomes NULL, letting SQLite pick one, so a new ExcludeIp gets its id
                // from the table.
                return "INSERT OR ABORT INTO `exclude_ips` (`id`,`ip`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExcludeIp row) {
                statement.bindLong(1, row.id);
                if (row.ip == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, row.ip);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ExcludeIp>(db) {
            @Override
            protected String createQuery() {
                // Only the id is bound. Deleting a row built freshly with id 0 removes nothing,
                // while a row read back from getAll carries its stored id and removes that row.
                return "DELETE FROM `exclude_ips` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExcludeIp row) {
                statement.bindLong(1, row.id);
            }
        };
    }

    /** The rows of this query on a table of id and one text column, read again on every write to it. */
    static <T> LiveData<List<T>> observe(RoomDatabase database, String sql, String table, String column, BiFunction<String, Integer, T> row) {
        // The query takes no arguments, and the same acquired query object is run again on each
        // invalidation.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // Room runs this callable on its query executor whenever the table is invalidated while
        // the LiveData is active, so the cursor is never read on the main thread.
        return database.getInvalidationTracker().createLiveData(new String[]{table}, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, column);
                // Sized from the cursor's row count; an empty table gives an empty list, not null.
                List<T> rows = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // A NULL text column reaches the row factory as null; ids are read as int.
                    rows.add(row.apply(cursor.isNull(textIndex) ? null : cursor.getString(textIndex), cursor.getInt(idIndex)));
                }
                return rows;
            } finally {
                cursor.close();
            }
        });
    }

    @Override
    public LiveData<List<ExcludeIp>> getAll() {
        return observe(database, "SELECT * FROM exclude_ips", "exclude_ips", "ip", (ip, id) -> {
            ExcludeIp row = new ExcludeIp(ip);
            row.id = id;
            return row;
        });
    }

    /** The same rows as getAll(), for the service's observer. */
    @Override
    public LiveData<List<ExcludeIp>> getEntries() {
        // Each call builds a new LiveData rather than sharing one.
        return getAll();
    }

    @Override
    public void insert(ExcludeIp ip) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> insertAdapter.insert(ip));
    }

    @Override
    public void delete(ExcludeIp ip) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> deleteAdapter.handle(ip));
    }
}
