package app.vpn.support;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/** Thin stand-in: R8's name for Room's RoomDatabase. g is its callback list (mCallbacks, set by
 * init) and m its internalInitInvalidationTracker.
 */
public abstract class wn0 extends RoomDatabase {
    public List<? extends RoomDatabase.Callback> g;

    @Override
    public void init(androidx.room.DatabaseConfiguration configuration) {
        super.init(configuration);
        this.g = mCallbacks;
    }

    public final void m(SupportSQLiteDatabase db) {
        internalInitInvalidationTracker(db);
    }
}
