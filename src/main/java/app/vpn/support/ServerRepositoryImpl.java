/*
 * Backs the servers table of the app database. Writes go through four prepared-statement adapters,
 * and one-off reads map each cursor row to a LocationItem. The two observe methods wrap their
 * queries in LiveData that Room's invalidation tracker re-runs whenever the servers table changes.
 * Go by which adapter each method calls rather than by field name: delete() uses insertAdapter,
 * update() and upsertAll() use upsertAdapter, insert() and insertAll() use replaceAdapter, and
 * deleteAll() uses deleteAdapter. updateAll() composes deleteAll() and upsertAll() inside one
 * outer transaction.
 */
package app.vpn.support;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.torderex.data.db.AppDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each write runs in its own transaction after assertNotSuspendingTransaction(). Each read closes
 * its cursor and releases its statement in finally, even when mapping throws.
 */
public final class ServerRepositoryImpl implements ServerDao {
    /**
     * The database every adapter was built on. It supplies the transactions and the invalidation
     * tracker used below.
     */
    public final RoomDatabase database;
    /**
     * A ServerInsertAdapter. update() writes through its insert(), and upsertAll() through bind
     * plus executeInsert.
     */
    public final ServerInsertAdapter upsertAdapter;
    /**
     * A ServerDeleteAdapter, used only by delete().
     */
    public final ServerDeleteAdapter insertAdapter;
    /**
     * A ServerReplaceAdapter, used by insert() and insertAll().
     */
    public final ServerReplaceAdapter replaceAdapter;
    /**
     * A ServerClearAdapter, used only by deleteAll().
     */
    public final ServerClearAdapter deleteAdapter;

    public ServerRepositoryImpl(AppDB db) {
        this.database = db;
        this.upsertAdapter = new ServerInsertAdapter(db);
        this.insertAdapter = new ServerDeleteAdapter(db);
        this.replaceAdapter = new ServerReplaceAdapter(db);
        this.deleteAdapter = new ServerClearAdapter(db);
    }

    @Override
    public final void deleteAll() {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        ServerClearAdapter serverClearAdapter = this.deleteAdapter;
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it goes back for reuse even when the update throws.
        SupportSQLiteStatement statement = serverClearAdapter.acquire();
        // The statement's first parameter is bound to 1 on every call.
        statement.bindLong(1, 1);
        roomDatabase.beginTransaction();
        try {
            statement.executeUpdateDelete();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            serverClearAdapter.release(statement);
        }
    }

    @Override
    public final void insert(LocationItem locationItem) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // write back. The same holds for every write method here.
            this.replaceAdapter.handle(locationItem);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void delete(LocationItem locationItem) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            this.insertAdapter.handle(locationItem);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final LocationItem findByHost(String str) {
        LocationItem locationItem;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM servers WHERE host = ?", 1);
        // A null host binds SQL NULL, and host = NULL matches no row in SQL, so a null argument
        // returns null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Each lookup throws IllegalArgumentException if the column is missing from the
            // result.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int isoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iso");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int hostIndex = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int weightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "weight");
            int loadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "load");
            int nearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nearly");
            int accessibilityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessibility");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ping");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
            int favouriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favourite");
            int freeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "free");
            int paramsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
            // Only the first matching row is read. The query has no ORDER BY, so if several rows
            // share a host, SQLite decides which one comes first.
            if (cursor.moveToFirst()) {
                // The constructor takes iso, country, city, host, ip, load, nearly and free in
                // that order, with country before city. Integer flags become true for any nonzero
                // value, so 2 reads as true. The remaining columns are set as fields after
                // construction.
                locationItem = new LocationItem(cursor.isNull(isoIndex) ? null : cursor.getString(isoIndex), cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(hostIndex) ? null : cursor.getString(hostIndex), cursor.isNull(ipIndex) ? null : cursor.getString(ipIndex), cursor.getInt(loadIndex), cursor.getInt(nearlyIndex) != 0, cursor.getInt(freeIndex) != 0);
                locationItem.id = cursor.getInt(idIndex);
                locationItem.status = cursor.getInt(statusIndex);
                locationItem.weight = cursor.getInt(weightIndex);
                locationItem.accessibility = cursor.getInt(accessibilityIndex);
                locationItem.ping = cursor.getInt(pingIndex);
                locationItem.favourite = cursor.getInt(favouriteIndex) != 0;
                if (cursor.isNull(paramsIndex)) {
                    locationItem.params = null;
                } else {
                    locationItem.params = cursor.getString(paramsIndex);
                }
            } else {
                locationItem = null;
            }
            return locationItem;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final void update(LocationItem locationItem) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            // Differs from insert() only in the adapter it writes through.
            this.upsertAdapter.insert(locationItem);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final LiveData<List<LocationItem>> observeAll() {
        // Rows sort by country, then favourites first, then by a CASE key. A favourite's key is
        // its ping, while any other row's key is 1 if ping<=0 and 0 otherwise, so unpinged rows
        // sink; ping ASC breaks ties. For example, non-favourites with pings 40, 0 and 15 get keys
        // 0, 1 and 0, giving the order 15, 40, 0.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"servers"}, new AllServersQuery(this, RoomSQLiteQuery.acquire("SELECT * FROM servers ORDER BY country, favourite DESC, CASE WHEN favourite THEN ping ELSE ping<=0 END, ping ASC", 0)));
    }

    @Override
    public final void insertAll(ArrayList list) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ServerReplaceAdapter serverReplaceAdapter = this.replaceAdapter;
            // One statement is rebound and executed for each element, then released before the
            // commit. An empty list commits with nothing written.
            SupportSQLiteStatement statement = serverReplaceAdapter.acquire();
            try {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    serverReplaceAdapter.bind(statement, it.next());
                    statement.executeUpdateDelete();
                }
            } finally {
                serverReplaceAdapter.release(statement);
            }
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void upsertAll(List<LocationItem> list) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ServerInsertAdapter serverInsertAdapter = this.upsertAdapter;
            SupportSQLiteStatement statement = serverInsertAdapter.acquire();
            try {
                Iterator<LocationItem> it = list.iterator();
                while (it.hasNext()) {
                    // Same loop as insertAll, but with executeInsert on the ServerInsertAdapter
                    // statement.
                    serverInsertAdapter.bind(statement, it.next());
                    statement.executeInsert();
                }
            } finally {
                serverInsertAdapter.release(statement);
            }
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /** Replaces the stored servers with these, in one transaction; with none pinged, they stay. */
    @Override
    public final void updateAll(List<LocationItem> list) {
        // Empty input returns before any transaction, so deleteAll() never runs and the stored
        // rows remain.
        if (list.isEmpty()) {
            return;
        }
        RoomDatabase roomDatabase = this.database;
        // This outer transaction has no assertNotSuspendingTransaction of its own; deleteAll() and
        // upsertAll() each check it inside.
        roomDatabase.beginTransaction();
        try {
            // Both calls open transactions nested in this one, so the delete and the new rows take
            // effect together at the outer endTransaction. If upsertAll() throws, the outer
            // transaction is never marked successful and the deletion rolls back too.
            deleteAll();
            upsertAll(list);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final LiveData<LocationItem> observeByHost(String str) {
        // The host is bound once here, and that bound query is handed to HostServersQuery for
        // every re-run. As in findByHost, a null host matches no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM servers WHERE host = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        return this.database.getInvalidationTracker().createLiveData(new String[]{"servers"}, new HostServersQuery(this, query));
    }

    @Override
    public final ArrayList getAll() {
        LocationItem locationItem;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM servers", 0);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int isoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iso");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int hostIndex = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int weightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "weight");
            int loadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "load");
            int nearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nearly");
            int accessibilityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessibility");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ping");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
            int favouriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favourite");
            int freeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "free");
            int paramsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
            // Capacity is the row count. An empty table gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Row mapping must stay in step with findByHost, which builds each LocationItem
                // the same way.
                locationItem = new LocationItem(cursor.isNull(isoIndex) ? null : cursor.getString(isoIndex), cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(hostIndex) ? null : cursor.getString(hostIndex), cursor.isNull(ipIndex) ? null : cursor.getString(ipIndex), cursor.getInt(loadIndex), cursor.getInt(nearlyIndex) != 0, cursor.getInt(freeIndex) != 0);
                locationItem.id = cursor.getInt(idIndex);
                locationItem.status = cursor.getInt(statusIndex);
                locationItem.weight = cursor.getInt(weightIndex);
                locationItem.accessibility = cursor.getInt(accessibilityIndex);
                locationItem.ping = cursor.getInt(pingIndex);
                locationItem.favourite = cursor.getInt(favouriteIndex) != 0;
                if (cursor.isNull(paramsIndex)) {
                    locationItem.params = null;
                } else {
                    locationItem.params = cursor.getString(paramsIndex);
                }
                arrayList.add(locationItem);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
