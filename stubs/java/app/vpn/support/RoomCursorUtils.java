package app.vpn.support;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

/** Thin stand-in: Room's DBUtil and CursorUtil under the names the DAO code calls. */
public final class RoomCursorUtils {
    private RoomCursorUtils() {
    }

    public static Cursor query(RoomDatabase db, RoomStatement statement) {
        return DBUtil.query(db, statement.query, false, null);
    }

    public static int columnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    public static void finishMigration(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
    }
}
