/*
 * Robolectric tests of app start, the Room data layer and small library classes. Room calls run
 * through Helpers.off because Room does no I/O on the main thread. LiveData results are awaited by
 * idling the main looper, and each test relies on the application started with it.
 */
package io.torderex;

import static io.torderex.Helpers.*;
import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.text.method.SingleLineTransformationMethod;
import android.view.*;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.*;
import androidx.room.Room;
import androidx.work.*;
import app.vpn.support.*;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import io.torderex.data.db.AppDB;
import io.torderex.data.models.ExcludeApp;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App start, the data layer and the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final TordeRexApp app = TordeRexApp.instance;

    /**
     * App start must leave all three notification channels and exactly one entry under the unique
     * work name.
     */
    @Test
    public void startMakesChannelsAndPeriodicWork() throws Exception {
        for (String channel : new String[]{Constants.CHANNEL_VPN_ON, Constants.CHANNEL_VPN_CONNECTING, Constants.CHANNEL_VPN_OFF}) {
            assertNotNull(channel, app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        }
        // The 5 s timeout makes a missing result fail instead of hang.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(Constants.WORK_NAME).get(5, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        // WorkManager tags each request with its worker's class name, so this shows that the
        // unique work runs TordeRexWorker.
        assertTrue(work.get(0).getTags().contains(TordeRexWorker.class.getName()));
    }

    /** The LiveData's value once done accepts it. */
    static <T> T until(LiveData<T> data, Predicate<T> done) {
        // A no-op forever observer makes Room's LiveData active. An inactive one never runs its
        // query, so getValue() would stay null.
        data.observeForever(v -> { });
        // LiveData delivers on the main thread, which await() drives by idling the looper.
        await(() -> data.getValue() != null && done.test(data.getValue()));
        return data.getValue();
    }

    /**
     * Only the host "fav" is a favourite; iso and city are fixed.
     */
    static LocationItem row(String country, String host, int ping) {
        return server("xx", country, "c", host, ping, host.equals("fav"));
    }

    @Test
    public void daoRowsGoInAndOutOrderedAndFoundByHost() {
        ServerDao dao = app.database.serverDao();
        LiveData<List<LocationItem>> all = dao.observeAll();
        // The expected order puts the favourite first, then country A before B. Within A, pings 15
        // and 40 come in order while ping 0 goes last.
        off(() -> dao.updateAll(List.of(row("B", "b", 9), row("A", "a0", 0), row("A", "a40", 40), row("A", "fav", 50), row("A", "a15", 15))));
        assertEquals("fav a15 a40 a0 b", until(all, l -> l.size() == 5).stream().map(s -> s.host).collect(Collectors.joining(" ")));
        assertTrue(app.getDatabasePath("database").exists());
        // Each updateAll replaces the rows: after [C] only c is left, and the empty list that
        // follows leaves c in place.
        off(() -> dao.updateAll(List.of(row("C", "c", 3))));
        off(() -> dao.updateAll(List.of()));
        assertEquals("c", until(all, l -> l.size() == 1).get(0).host);
        LocationItem found = off(() -> dao.findByHost("c"));
        assertEquals("C", found.country);
        assertEquals(3, found.ping);
        // The stored row received a generated id.
        assertTrue(found.id > 0);
        // b went with the replacement, so looking it up yields null.
        assertNull(off(() -> dao.findByHost("b")));

        AppDB db = app.database;
        off(() -> db.excludeIpDao().insert(new ExcludeIp("10.1.2.3")));
        List<ExcludeIp> ips = until(db.excludeIpDao().getAll(), l -> !l.isEmpty());
        assertEquals("10.1.2.3", ips.get(0).ip);
        off(() -> db.excludeIpDao().delete(ips.get(0)));
        assertEquals(0, until(db.excludeIpDao().getEntries(), List::isEmpty).size());
        off(() -> {
            db.excludeDao().insert(new ExcludeApp("a"));
            db.excludeDao().insert(new ExcludeApp("b"));
            // delete takes the package string, not the row object; one of the two rows goes,
            // leaving b.
            db.excludeDao().delete("a");
        });
        assertEquals("b", until(db.excludeDao().getAll(), l -> l.size() == 1).get(0).pkg);
    }

    /** A file that already holds a table is checked against the schema; a wrong schema is refused. */
    @Test
    public void existingTablesAreValidated() {
        // good matches the entity's column definitions; bad omits AUTOINCREMENT and NOT NULL on
        // id.
        AppDB good = old("old0", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pkg TEXT"), bad = old("old1", "id INTEGER PRIMARY KEY, pkg TEXT");
        off(() -> good.getOpenHelper().getWritableDatabase());
        Throwable e = assertThrows(AssertionError.class, () -> off(() -> bad.getOpenHelper().getWritableDatabase()));
        // Two getCause() calls unwrap off()'s AssertionError and the executor's ExecutionException
        // to reach Room's own error. Its message names the table and an io.torderex class.
        assertTrue(e.getCause().getCause().getMessage().contains("exclude_apps(io.torderex"));
    }

    private AppDB old(String name, String schema) {
        // Mode 0 is MODE_PRIVATE. The table exists in the file before Room first opens it.
        app.openOrCreateDatabase(name, 0, null).execSQL("CREATE TABLE exclude_apps (" + schema + ")");
        return Room.databaseBuilder(app, AppDB.class, name).build();
    }

    @Test
    public void libraryPiecesDoTheirCall() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 3, 7);
        // Field 9 is one the creator does not read, so it must be skipped. bundle stays null
        // because no field carries it.
        SafeParcelWriter.writeString(parcel, 9, "unknown field", false);
        SafeParcelWriter.writeTypedArray(parcel, 2, new Feature[]{new Feature("f", 2L)}, 0, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds so the creator reads from the header.
        parcel.setDataPosition(0);
        ResponseData data = (ResponseData) new ResponseCreator().createFromParcel(parcel);
        assertEquals(7, data.number);
        assertEquals("f", data.features[0].getName());
        assertNull(data.bundle);

        // The single value may be null: it is returned once, then hasNext() is false and next()
        // throws.
        Iterator<?> it = new SingleValueIterator(null);
        assertNull(it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);

        RegexBooleanParser flag = new RegexBooleanParser(null, "flag", false);
        assertEquals(true, flag.parse("Yes"));
        assertEquals(false, flag.parse("0"));
        assertNull(flag.parse("maybe"));

        // A loader that fails at once leaves EmojiCompat without emoji data. The wrapper must
        // still apply the single-line method, which turns the newline into a space.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> callback.onFailed(null)) { });
        assertEquals("a b", new EmojiTransformationMethod(SingleLineTransformationMethod.getInstance())
                .getTransformation("a\nb", new View(app)).toString());

        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(app)) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() {
                return 2;
            }
        });
        // Measuring and laying out creates both children, so getChildAt finds them.
        list.measure(0, 0);
        list.layout(0, 0, 10, 100);
        LastItemDecoration decoration = new LastItemDecoration(app);
        GradientDrawable divider = new GradientDrawable();
        // The first item's bottom offset must equal the divider's intrinsic height of 4.
        divider.setSize(1, 4);
        decoration.setDrawable(divider);
        Rect first = new Rect(), last = new Rect();
        decoration.getItemOffsets(first, list.getChildAt(0), list, null);
        decoration.getItemOffsets(last, list.getChildAt(1), list, null);
        assertEquals(4, first.bottom);
        // The last item gets no offset at all.
        assertEquals(new Rect(), last);
    }
}
