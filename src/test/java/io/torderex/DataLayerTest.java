package io.torderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import app.vpn.support.LocationItem;
import app.vpn.support.NamedCounter;
import app.vpn.support.ServerDao;
import io.torderex.data.db.AppDB;
import io.torderex.data.models.ExcludeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** J17: the DAO calls the service and screens make, on the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final TordeRexApp app = TordeRexApp.instance;

    /** Room does no I/O on the main thread, which is the test's. */
    static void off(Runnable call) throws Exception {
        Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The LiveData's value once done accepts it. */
    static <T> T until(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        data.observeForever(v -> { });
        for (int i = 0; i < 300 && (data.getValue() == null || !done.test(data.getValue())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    static LocationItem server(String country, String host, int ping) {
        LocationItem item = new LocationItem("xx", country, "c", host, "10.0.0.1", 5, false, true);
        item.ping = ping;
        item.favourite = host.equals("fav");
        return item;
    }

    @Test
    public void serversAreReplacedOrderedAndFoundByHost() throws Exception {
        ServerDao dao = app.database.serverDao();
        LiveData<List<LocationItem>> all = dao.observeAll();
        off(() -> dao.updateAll(Arrays.asList(server("B", "b", 9), server("A", "a0", 0),
                server("A", "a40", 40), server("A", "fav", 50), server("A", "a15", 15))));
        assertEquals("fav a15 a40 a0 b", until(all, l -> l.size() == 5).stream().map(s -> s.host).collect(Collectors.joining(" ")));
        assertTrue(app.getDatabasePath("database").exists());

        off(() -> dao.updateAll(Arrays.asList(server("C", "c", 3))));
        assertEquals("c", until(all, l -> l.size() == 1).get(0).host);
        LocationItem[] found = new LocationItem[2];
        off(() -> {
            found[0] = dao.findByHost("c");
            found[1] = dao.findByHost("b");
        });
        assertEquals("C", found[0].country);
        assertEquals(3, found[0].ping);
        assertTrue(found[0].id > 0);
        assertNull(found[1]);
    }

    @Test
    public void excludedIpsAndAppsGoInAndOut() throws Exception {
        AppDB db = app.database;
        off(() -> db.logDao().insert(new NamedCounter("10.1.2.3")));
        List<NamedCounter> ips = until(db.logDao().getAll(), l -> !l.isEmpty());
        assertEquals("10.1.2.3", ips.get(0).name);
        off(() -> db.logDao().delete(ips.get(0)));
        assertEquals(0, until(db.logDao().getEntries(), List::isEmpty).size());

        off(() -> {
            db.excludeDao().insert(new ExcludeApp("a"));
            db.excludeDao().insert(new ExcludeApp("b"));
            db.excludeDao().delete("a");
        });
        assertEquals("b", until(db.excludeDao().getAll(), l -> l.size() == 1).get(0).pkg);
    }

    /** A file that already holds a table is checked against the schema; a wrong shape is refused. */
    @Test
    public void existingTablesAreValidated() throws Exception {
        String[] shapes = {"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pkg TEXT", "id INTEGER PRIMARY KEY, pkg TEXT"};
        for (int i = 0; i < 2; i++) {
            app.openOrCreateDatabase("old" + i, 0, null).execSQL("CREATE TABLE exclude_apps (" + shapes[i] + ")");
            AppDB db = Room.databaseBuilder(app, AppDB.class, "old" + i).build();
            try {
                off(() -> db.getOpenHelper().getWritableDatabase());
                assertEquals(0, i);
            } catch (ExecutionException e) {
                assertTrue(i == 1 && e.getCause().getMessage().contains("exclude_apps(io.torderex"));
            }
        }
    }
}
