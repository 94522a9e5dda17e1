/*
 * Static helpers for Robolectric tests. off() runs Room work on a fresh thread and waits for it,
 * and await() alternates looper time with real time until a condition holds. actions() drains the
 * record of started services.
 */
package io.torderex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.vpn.support.LocationItem;
import io.torderex.vpn.TordeRexService;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared by the tests: Room calls off the main thread, polling with the paused main looper, started actions. */
public final class Helpers {
    /** Room does no I/O on the main thread, which is the test's. */
    public static <T> T off(Callable<T> call) {
        try {
            // A new single-thread executor serves each call; get() blocks the test thread until
            // the result or the failure is back.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            // Covers both the call's own failure, wrapped in ExecutionException, and an
            // interruption. Callers find the real error two causes down.
            throw new AssertionError(e);
        }
    }

    public static void off(Runnable call) {
        // The Runnable's result is null.
        off(Executors.callable(call));
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper, the network and other threads run until done, for at most 30 s of looper time. */
    public static void await(BooleanSupplier done) {
        // 300 rounds of 100 ms looper time. The 10 ms park gives other threads real time to post
        // their results.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
            LockSupport.parkNanos(10_000_000);
        }
        // Runs the tasks already due before the final check.
        idle(0);
        assertTrue(done.getAsBoolean());
    }

    /** The actions TordeRexService was started with since the last call. */
    public static List<String> actions() {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedService() consumes an intent. Starts of other services are discarded
        // too, and a later call returns only newer actions.
        for (Intent i; (i = shadowOf(TordeRexApp.instance).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TordeRexService.class.getName())) actions.add(i.getAction());
        }
        return actions;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static LocationItem server(String iso, String country, String city, String host, int ping, boolean favourite) {
        LocationItem item = new LocationItem(iso, country, city, host, host, 5, false, true);
        item.ping = ping;
        item.favourite = favourite;
        return item;
    }
}
