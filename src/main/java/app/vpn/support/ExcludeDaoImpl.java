/*
 * Room DAO for exclude_apps, built on the database it is given. Inserts go through an insertion
 * adapter, deletes by package through one shared statement, and reads through
 * ExcludeIpDaoImpl.observe. That read re-runs the query and gives observers a fresh list whenever
 * the table changes.
 */
package app.vpn.support;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.models.ExcludeApp;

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
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new id. Any other
                // id is inserted as given, and OR ABORT makes a clash with an existing key fail
                // the insert.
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
        return ExcludeIpDaoImpl.observe(database, "SELECT * FROM exclude_apps", "exclude_apps", "pkg", (pkg, id) -> {
            ExcludeApp row = new ExcludeApp(pkg);
            row.id = id;
            return row;
        });
    }

    @Override
    public void insert(ExcludeApp app) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> insertAdapter.insert(app));
    }

    @Override
    public void delete(String pkg) {
        database.assertNotSuspendingTransaction();
        // The statement is shared, so it is acquired for this call and released in finally, even
        // when the update throws.
        SupportSQLiteStatement statement = deleteStatement.acquire();
        // Binding NULL deletes nothing, because pkg = NULL is never true in SQL.
        if (pkg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pkg);
        }
        try {
            database.runInTransaction(statement::executeUpdateDelete);
        } finally {
            deleteStatement.release(statement);
        }
    }
}
