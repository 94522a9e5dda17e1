package app.vpn.support;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Thin stand-in: R8's name for Room's TableInfo (a = read), and its Column (sv0.a); equals and
 * toString hand on to the real TableInfo.
 */
public final class sv0 {
    public final TableInfo info;

    public sv0(String name, Map<String, a> columns, Set foreignKeys, Set indices) {
        Map<String, TableInfo.Column> real = new HashMap<>();
        for (Map.Entry<String, a> column : columns.entrySet()) {
            real.put(column.getKey(), column.getValue().column);
        }
        this.info = new TableInfo(name, real, foreignKeys, indices);
    }

    private sv0(TableInfo info) {
        this.info = info;
    }

    public static sv0 a(SupportSQLiteDatabase db, String tableName) {
        return new sv0(TableInfo.read(db, tableName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof sv0 && info.equals(((sv0) other).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }

    @Override
    public String toString() {
        return info.toString();
    }

    public static final class a {
        public final TableInfo.Column column;

        public a(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.column = new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom);
        }
    }
}
