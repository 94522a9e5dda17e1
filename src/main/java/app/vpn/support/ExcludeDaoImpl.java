package app.vpn.support;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.models.ExcludeApp;

import java.util.ArrayList;
import java.util.List;

/** The exclude_apps DAO: the packages of the split-tunnelling app list. */
public final class ExcludeDaoImpl implements AppListSource {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<ExcludeApp> insertAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public ExcludeDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertAdapter = new EntityInsertionAdapter<ExcludeApp>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `exclude_apps` (`id`,`pkg`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExcludeApp row) {
                statement.bindLong(1, row.id);
                if (row.pkg == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, row.pkg);
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `exclude_apps` WHERE `pkg` = ?";
            }
        };
    }

    @Override
    public LiveData<List<ExcludeApp>> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM exclude_apps", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"exclude_apps"}, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int pkgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pkg");
                List<ExcludeApp> rows = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ExcludeApp row = new ExcludeApp(cursor.isNull(pkgIndex) ? null : cursor.getString(pkgIndex));
                    row.id = cursor.getInt(idIndex);
                    rows.add(row);
                }
                return rows;
            } finally {
                cursor.close();
            }
        });
    }

    @Override
    public void insert(ExcludeApp app) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(app);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(String pkg) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteStatement.acquire();
        if (pkg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pkg);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(statement);
        }
    }
}
