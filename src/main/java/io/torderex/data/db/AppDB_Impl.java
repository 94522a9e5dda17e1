package io.torderex.data.db;

import app.vpn.support.AppListSource;
import app.vpn.support.BaseDao;
import app.vpn.support.ExcludeDaoImpl;
import app.vpn.support.ExcludedIpsViewModel;
import app.vpn.support.LogDaoImpl;
import app.vpn.support.RoomCursorUtils;
import app.vpn.support.ServerDao;
import app.vpn.support.ServerRepositoryImpl;
import app.vpn.support.sv0;
import app.vpn.support.xn0;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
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

    // volatile so that the unlocked first read in each accessor sees a fully built instance.
    public volatile ServerRepositoryImpl serverDaoInstance;

    public volatile LogDaoImpl logDaoInstance;

    public volatile ExcludeDaoImpl excludeDaoInstance;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        xn0.a openHelperCallback = new xn0.a(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Creates all four tables plus room_master_table. IF NOT EXISTS lets this run on a
                // file that already holds some of them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `iso` TEXT, `city` TEXT, `country` TEXT, `host` TEXT, `status` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `load` INTEGER NOT NULL, `nearly` INTEGER NOT NULL, `accessibility` INTEGER NOT NULL, `ping` INTEGER NOT NULL, `ip` TEXT, `favourite` INTEGER NOT NULL, `free` INTEGER NOT NULL, `params` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeMs` INTEGER NOT NULL, `level` TEXT, `category` TEXT, `message` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `exclude_ips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ip` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `exclude_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pkg` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the first hash passed to xn0 below. Both literals
                // must change whenever any table definition changes.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6ac60e72f45a1dc2a8ab8c7297d0a99')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the four data tables; room_master_table is kept.
                db.execSQL("DROP TABLE IF EXISTS `servers`");
                db.execSQL("DROP TABLE IF EXISTS `logs`");
                db.execSQL("DROP TABLE IF EXISTS `exclude_ips`");
                db.execSQL("DROP TABLE IF EXISTS `exclude_apps`");
                final List _callbacks = AppDB_Impl.this.g;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                final List _callbacks = AppDB_Impl.this.g;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored before m(db) and the callbacks run, so they already
                // see it.
                AppDB_Impl.this.mDatabase = db;
                AppDB_Impl.this.m(db);
                final List _callbacks = AppDB_Impl.this.g;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        AppDB_Impl.this.g.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                RoomCursorUtils.finishMigration(db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final xn0.b onValidateSchema(SupportSQLiteDatabase db) {
                // Checks each table against its expected shape. The first mismatch returns a
                // failure naming the table and its model class, with the expected and found
                // shapes. The third argument is true exactly for the NOT NULL columns of the
                // CREATE statement, and the fourth argument is 1 only for id. Capacity 15 is the
                // servers column count.
                final HashMap<String, sv0.a> _columnsServers = new HashMap<String, sv0.a>(15);
                _columnsServers.put("id", new sv0.a("id", "INTEGER", true, 1, null, 1));
                _columnsServers.put("iso", new sv0.a("iso", "TEXT", false, 0, null, 1));
                _columnsServers.put("city", new sv0.a("city", "TEXT", false, 0, null, 1));
                _columnsServers.put("country", new sv0.a("country", "TEXT", false, 0, null, 1));
                _columnsServers.put("host", new sv0.a("host", "TEXT", false, 0, null, 1));
                _columnsServers.put("status", new sv0.a("status", "INTEGER", true, 0, null, 1));
                _columnsServers.put("weight", new sv0.a("weight", "INTEGER", true, 0, null, 1));
                _columnsServers.put("load", new sv0.a("load", "INTEGER", true, 0, null, 1));
                _columnsServers.put("nearly", new sv0.a("nearly", "INTEGER", true, 0, null, 1));
                _columnsServers.put("accessibility", new sv0.a("accessibility", "INTEGER", true, 0, null, 1));
                _columnsServers.put("ping", new sv0.a("ping", "INTEGER", true, 0, null, 1));
                _columnsServers.put("ip", new sv0.a("ip", "TEXT", false, 0, null, 1));
                _columnsServers.put("favourite", new sv0.a("favourite", "INTEGER", true, 0, null, 1));
                _columnsServers.put("free", new sv0.a("free", "INTEGER", true, 0, null, 1));
                _columnsServers.put("params", new sv0.a("params", "TEXT", false, 0, null, 1));
                // No foreign keys or indices are expected. An index added to a table must also be
                // listed here, or validation fails.
                final HashSet _foreignKeysServers = new HashSet(0);
                final HashSet _indicesServers = new HashSet(0);
                final sv0 _infoServers = new sv0("servers", _columnsServers, _foreignKeysServers, _indicesServers);
                final sv0 _existingServers = sv0.a(db, "servers");
                if (!_infoServers.equals(_existingServers)) {
                    return new xn0.b("servers(io.torderex.data.models.Server).\n"
                            + " Expected:\n" + _infoServers + "\n"
                            + " Found:\n" + _existingServers, false);
                }
                // Capacity 5 matches the logs columns. These must stay in step with the CREATE
                // statement above.
                final HashMap<String, sv0.a> _columnsLogs = new HashMap<String, sv0.a>(5);
                _columnsLogs.put("id", new sv0.a("id", "INTEGER", true, 1, null, 1));
                _columnsLogs.put("timeMs", new sv0.a("timeMs", "INTEGER", true, 0, null, 1));
                _columnsLogs.put("level", new sv0.a("level", "TEXT", false, 0, null, 1));
                _columnsLogs.put("category", new sv0.a("category", "TEXT", false, 0, null, 1));
                _columnsLogs.put("message", new sv0.a("message", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysLogs = new HashSet(0);
                final HashSet _indicesLogs = new HashSet(0);
                final sv0 _infoLogs = new sv0("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
                final sv0 _existingLogs = sv0.a(db, "logs");
                if (!_infoLogs.equals(_existingLogs)) {
                    return new xn0.b("logs(io.torderex.data.models.Log).\n"
                            + " Expected:\n" + _infoLogs + "\n"
                            + " Found:\n" + _existingLogs, false);
                }
                // exclude_ips and exclude_apps each have exactly two columns: id and one nullable
                // TEXT column.
                final HashMap<String, sv0.a> _columnsExcludeIps = new HashMap<String, sv0.a>(2);
                _columnsExcludeIps.put("id", new sv0.a("id", "INTEGER", true, 1, null, 1));
                _columnsExcludeIps.put("ip", new sv0.a("ip", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysExcludeIps = new HashSet(0);
                final HashSet _indicesExcludeIps = new HashSet(0);
                final sv0 _infoExcludeIps = new sv0("exclude_ips", _columnsExcludeIps, _foreignKeysExcludeIps, _indicesExcludeIps);
                final sv0 _existingExcludeIps = sv0.a(db, "exclude_ips");
                if (!_infoExcludeIps.equals(_existingExcludeIps)) {
                    return new xn0.b("exclude_ips(io.torderex.data.models.ExcludeIp).\n"
                            + " Expected:\n" + _infoExcludeIps + "\n"
                            + " Found:\n" + _existingExcludeIps, false);
                }
                final HashMap<String, sv0.a> _columnsExcludeApps = new HashMap<String, sv0.a>(2);
                _columnsExcludeApps.put("id", new sv0.a("id", "INTEGER", true, 1, null, 1));
                _columnsExcludeApps.put("pkg", new sv0.a("pkg", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysExcludeApps = new HashSet(0);
                final HashSet _indicesExcludeApps = new HashSet(0);
                final sv0 _infoExcludeApps = new sv0("exclude_apps", _columnsExcludeApps, _foreignKeysExcludeApps, _indicesExcludeApps);
                final sv0 _existingExcludeApps = sv0.a(db, "exclude_apps");
                if (!_infoExcludeApps.equals(_existingExcludeApps)) {
                    return new xn0.b("exclude_apps(io.torderex.data.models.ExcludeApp).\n"
                            + " Expected:\n" + _infoExcludeApps + "\n"
                            + " Found:\n" + _existingExcludeApps, false);
                }
                // Reached only when all four tables match.
                return new xn0.b(null, true);
            }
        };
        // The first hash must match the value written into room_master_table in createAllTables().
        // The second literal is passed as is.
        final xn0 openHelper = new xn0(config, openHelperCallback,
                "e6ac60e72f45a1dc2a8ab8c7297d0a99", "71abfd044bf76ff040b13c0d778a8afb");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, openHelper, false, false);
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These table names must match the created tables. There are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "servers","logs","exclude_ips","exclude_apps");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // No DAO type uses type converters.
        _typeConvertersMap.put(ServerDao.class, Collections.emptyList());
        _typeConvertersMap.put(BaseDao.class, Collections.emptyList());
        _typeConvertersMap.put(ExcludedIpsViewModel.class, Collections.emptyList());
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
        return Arrays.asList(new Migration[0]);
    }

    /** Empties the four data tables in one transaction. */
    @Override
    public final void clearAllTables() {
        assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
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
        // Double-checked locking: a lock-free fast path, then a second check under the lock so
        // that only one ExcludeDaoImpl is ever created.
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
    public final ExcludedIpsViewModel logDao() {
        // Same double-checked pattern. At most one LogDaoImpl exists per database.
        if (logDaoInstance != null) {
            return logDaoInstance;
        } else {
            synchronized(this) {
                if(logDaoInstance == null) {
                    logDaoInstance = new LogDaoImpl(this);
                }
                return logDaoInstance;
            }
        }
    }

    @Override
    public final ServerDao serverDao() {
        // Same double-checked pattern. At most one ServerRepositoryImpl exists per database.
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
