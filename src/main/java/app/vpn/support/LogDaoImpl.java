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

/** The exclude_ips DAO: each row is a NamedCounter, count the row id and name the IP. */
public final class LogDaoImpl implements ExcludedIpsViewModel {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<NamedCounter> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<NamedCounter> deleteAdapter;

    public LogDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertAdapter = new EntityInsertionAdapter<NamedCounter>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `exclude_ips` (`id`,`ip`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, NamedCounter row) {
                statement.bindLong(1, row.count);
                if (row.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, row.name);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<NamedCounter>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `exclude_ips` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, NamedCounter row) {
                statement.bindLong(1, row.count);
            }
        };
    }

    @Override
    public LiveData<List<NamedCounter>> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM exclude_ips", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"exclude_ips"}, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
                List<NamedCounter> rows = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    NamedCounter row = new NamedCounter(cursor.isNull(ipIndex) ? null : cursor.getString(ipIndex));
                    row.count = cursor.getInt(idIndex);
                    rows.add(row);
                }
                return rows;
            } finally {
                cursor.close();
            }
        });
    }

    /** The same rows as getAll(), for the service's observer. */
    @Override
    public LiveData<List<NamedCounter>> getEntries() {
        return getAll();
    }

    @Override
    public void insert(NamedCounter ip) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(ip);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(NamedCounter ip) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handle(ip);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
