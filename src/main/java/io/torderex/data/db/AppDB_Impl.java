/*
 * Room's concrete database for AppDB at schema version 1, with four tables: servers, logs,
 * exclude_ips and exclude_apps. createOpenHelper supplies the callbacks that Room's open helper
 * runs. They create the tables and the identity row on first creation, drop the tables on a
 * destructive migration, and compare each table's actual shape with the expected one on open.
 * createInvalidationTracker lists the same four tables for change notifications, and
 * clearAllTables empties them. Each DAO accessor creates its implementation lazily under a lock on
 * this database and caches it in a volatile field.
 */
package io.torderex.data.db;

import app.vpn.support.AppListSource;
import app.vpn.support.ExcludeDaoImpl;
import app.vpn.support.ExcludeIpDao;
import app.vpn.support.ExcludeIpDaoImpl;
import app.vpn.support.LogDao;
import app.vpn.support.ServerDao;
import app.vpn.support.ServerRepositoryImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {

    // Cached DAO, null until serverDao() first runs and then fixed for this database's lifetime.
    // Because the field is volatile, the unlocked first read sees a fully built instance. The two
    // fields below work the same way.
    public volatile ServerRepositoryImpl serverDaoInstance;

    public volatile ExcludeIpDaoImpl excludeIpDaoInstance;

    public volatile ExcludeDaoImpl excludeDaoInstance;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 1 is the schema version stored in the file. Raising it requires matching table changes
        // here and a migration path on the builder.
        RoomOpenHelper.Delegate openHelperCallback = new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Column types and NOT NULL flags must agree with onValidateSchema below, or the
                // next open fails validation. IF NOT EXISTS makes a rerun harmless.
                db.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `iso` TEXT, `city` TEXT, `country` TEXT, `host` TEXT, `status` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `load` INTEGER NOT NULL, `nearly` INTEGER NOT NULL, `accessibility` INTEGER NOT NULL, `ping` INTEGER NOT NULL, `ip` TEXT, `favourite` INTEGER NOT NULL, `free` INTEGER NOT NULL, `params` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeMs` INTEGER NOT NULL, `level` TEXT, `category` TEXT, `message` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `exclude_ips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ip` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `exclude_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pkg` TEXT)");
                // Room's own bookkeeping table. Its single row, with id 42, holds the identity
                // hash.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the first hash passed to RoomOpenHelper below. Both literals
                // must change whenever any table definition changes.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6ac60e72f45a1dc2a8ab8c7297d0a99')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `servers`");
                db.execSQL("DROP TABLE IF EXISTS `logs`");
                db.execSQL("DROP TABLE IF EXISTS `exclude_ips`");
                db.execSQL("DROP TABLE IF EXISTS `exclude_apps`");
                // Callbacks registered on the builder are notified only after all four tables are
                // gone. The list size is read once, before the loop starts.
                final List _callbacks = AppDB_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                // Runs only when the database file is first created, after createAllTables, and
                // forwards the event to each registered callback.
                final List _callbacks = AppDB_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored before internalInitInvalidationTracker(db) and the callbacks run, so they already
                // see it.
                AppDB_Impl.this.mDatabase = db;
                // Starts change tracking on this connection so that observers of the four tables
                // receive updates.
                AppDB_Impl.this.internalInitInvalidationTracker(db);
                final List _callbacks = AppDB_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration and removes Room's FTS sync triggers.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Checks each table against its expected schema. The first mismatch returns a
                // failure naming the table and its model class, with the expected and found
                // shapes. The third argument is true exactly for the NOT NULL columns of the
                // CREATE statement, and the fourth argument is 1 only for id. Capacity 15 is the
                // servers column count.
                final HashMap<String, TableInfo.Column> _columnsServers = new HashMap<String, TableInfo.Column>(15);
                _columnsServers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsServers.put("iso", new TableInfo.Column("iso", "TEXT", false, 0, null, 1));
                _columnsServers.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
                _columnsServers.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
                _columnsServers.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, 1));
                _columnsServers.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsServers.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
                _columnsServers.put("load", new TableInfo.Column("load", "INTEGER", true, 0, null, 1));
                _columnsServers.put("nearly", new TableInfo.Column("nearly", "INTEGER", true, 0, null, 1));
                _columnsServers.put("accessibility", new TableInfo.Column("accessibility", "INTEGER", true, 0, null, 1));
                _columnsServers.put("ping", new TableInfo.Column("ping", "INTEGER", true, 0, null, 1));
                _columnsServers.put("ip", new TableInfo.Column("ip", "TEXT", false, 0, null, 1));
                _columnsServers.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
                _columnsServers.put("free", new TableInfo.Column("free", "INTEGER", true, 0, null, 1));
                _columnsServers.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, 1));
                // The empty sets mean the table is expected to have no foreign keys and no
                // indices.
                final HashSet _foreignKeysServers = new HashSet(0);
                final HashSet _indicesServers = new HashSet(0);
                final TableInfo _infoServers = new TableInfo("servers", _columnsServers, _foreignKeysServers, _indicesServers);
                // Reads the table's actual columns, keys and indices from SQLite for comparison
                // with the expected shape.
                final TableInfo _existingServers = TableInfo.read(db, "servers");
                // Example: if the file's servers table lacked the params column, the found shape
                // would differ, so this returns false with both shapes and the later tables are
                // not checked.
                if (!_infoServers.equals(_existingServers)) {
                    return new RoomOpenHelper.ValidationResult(false, "servers(io.torderex.data.models.Server).\n"
                            + " Expected:\n" + _infoServers + "\n"
                            + " Found:\n" + _existingServers);
                }
                final HashMap<String, TableInfo.Column> _columnsLogs = new HashMap<String, TableInfo.Column>(5);
                _columnsLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLogs.put("timeMs", new TableInfo.Column("timeMs", "INTEGER", true, 0, null, 1));
                _columnsLogs.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, 1));
                _columnsLogs.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsLogs.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysLogs = new HashSet(0);
                final HashSet _indicesLogs = new HashSet(0);
                final TableInfo _infoLogs = new TableInfo("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
                final TableInfo _existingLogs = TableInfo.read(db, "logs");
                if (!_infoLogs.equals(_existingLogs)) {
                    return new RoomOpenHelper.ValidationResult(false, "logs(io.torderex.data.models.Log).\n"
                            + " Expected:\n" + _infoLogs + "\n"
                            + " Found:\n" + _existingLogs);
                }
                final HashMap<String, TableInfo.Column> _columnsExcludeIps = new HashMap<String, TableInfo.Column>(2);
                _columnsExcludeIps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsExcludeIps.put("ip", new TableInfo.Column("ip", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysExcludeIps = new HashSet(0);
                final HashSet _indicesExcludeIps = new HashSet(0);
                final TableInfo _infoExcludeIps = new TableInfo("exclude_ips", _columnsExcludeIps, _foreignKeysExcludeIps, _indicesExcludeIps);
                final TableInfo _existingExcludeIps = TableInfo.read(db, "exclude_ips");
                if (!_infoExcludeIps.equals(_existingExcludeIps)) {
                    return new RoomOpenHelper.ValidationResult(false, "exclude_ips(io.torderex.data.models.ExcludeIp).\n"
                            + " Expected:\n" + _infoExcludeIps + "\n"
                            + " Found:\n" + _existingExcludeIps);
                }
                final HashMap<String, TableInfo.Column> _columnsExcludeApps = new HashMap<String, TableInfo.Column>(2);
                _columnsExcludeApps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsExcludeApps.put("pkg", new TableInfo.Column("pkg", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysExcludeApps = new HashSet(0);
                final HashSet _indicesExcludeApps = new HashSet(0);
                final TableInfo _infoExcludeApps = new TableInfo("exclude_apps", _columnsExcludeApps, _foreignKeysExcludeApps, _indicesExcludeApps);
                final TableInfo _existingExcludeApps = TableInfo.read(db, "exclude_apps");
                if (!_infoExcludeApps.equals(_existingExcludeApps)) {
                    return new RoomOpenHelper.ValidationResult(false, "exclude_apps(io.torderex.data.models.ExcludeApp).\n"
                            + " Expected:\n" + _infoExcludeApps + "\n"
                            + " Found:\n" + _existingExcludeApps);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The first hash must match the value written into room_master_table in createAllTables().
        // The second literal is passed as is.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, openHelperCallback,
                "e6ac60e72f45a1dc2a8ab8c7297d0a99", "71abfd044bf76ff040b13c0d778a8afb");
        // config.name is the file name given to the builder, "database" in TordeRexApp.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, openHelper, false, false);
        // The helper comes from the builder's configured factory. Because the RoomOpenHelper is
        // its callback, the delegate methods above run from within this helper.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Empty maps: there are no FTS shadow tables and no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only these four table names can be observed. A table left out of this list would produce
        // no change events.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "servers","logs","exclude_ips","exclude_apps");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO type maps to an empty list, so none of them needs a type converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ServerDao.class, Collections.emptyList());
        _typeConvertersMap.put(LogDao.class, Collections.emptyList());
        _typeConvertersMap.put(ExcludeIpDao.class, Collections.emptyList());
        _typeConvertersMap.put(AppListSource.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs, and getAutoMigrations() below returns none.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // An empty list: no automatic migrations exist between versions.
        return Arrays.asList(new Migration[0]);
    }

    /** Empties the four data tables in one transaction. */
    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // A single transaction, so either all four tables are emptied or none are. If a statement
        // throws, setTransactionSuccessful is skipped and endTransaction in the finally block
        // rolls back.
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `servers`");
            _db.execSQL("DELETE FROM `logs`");
            _db.execSQL("DELETE FROM `exclude_ips`");
            _db.execSQL("DELETE FROM `exclude_apps`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public final AppListSource excludeDao() {
        // Once the instance is built, this path returns it without taking the lock. The second
        // null check inside the lock stops two threads from each building an ExcludeDaoImpl.
        if (excludeDaoInstance != null) {
            return excludeDaoInstance;
        } else {
            synchronized(this) {
                if(excludeDaoInstance == null) {
                    excludeDaoInstance = new ExcludeDaoImpl(this);
                }
                return excludeDaoInstance;
            }
        }
    }

    @Override
    public final ExcludeIpDao excludeIpDao() {
        // Same double-checked pattern. At most one ExcludeIpDaoImpl exists per database.
        if (excludeIpDaoInstance != null) {
            return excludeIpDaoInstance;
        } else {
            synchronized(this) {
                if(excludeIpDaoInstance == null) {
                    excludeIpDaoInstance = new ExcludeIpDaoImpl(this);
                }
                return excludeIpDaoInstance;
            }
        }
    }

    @Override
    public final ServerDao serverDao() {
        // ServerRepositoryImpl is the ServerDao implementation. The same double-checked pattern
        // keeps it to one instance per database.
        if (serverDaoInstance != null) {
            return serverDaoInstance;
        } else {
            synchronized(this) {
                if(serverDaoInstance == null) {
                    serverDaoInstance = new ServerRepositoryImpl(this);
                }
                return serverDaoInstance;
            }
        }
    }
}
