package app.vpn.support;

import androidx.room.RoomSQLiteQuery;

/** Thin stand-in: Room's pooled RoomSQLiteQuery under the DAO's name; bindString takes the value first. */
public final class RoomStatement {
    public final RoomSQLiteQuery query;

    private RoomStatement(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static RoomStatement acquire(String sql, int argumentCount) {
        return new RoomStatement(RoomSQLiteQuery.acquire(sql, argumentCount));
    }

    public void bindNull(int index) {
        query.bindNull(index);
    }

    public void bindString(String value, int index) {
        query.bindString(index, value);
    }

    public void release() {
        query.release();
    }
}
