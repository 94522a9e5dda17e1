/*
 * Launches the app's launcher activity under Robolectric with a stub backend and lets started
 * services and the main looper run for a while. It then draws the activity and every showing
 * dialog into one bitmap, prints the visible texts and writes a PNG.
 */
package io.torderex;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import io.torderex.stub.StubServer;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

/** The start (README), not a test: runs the app, prints its screen, writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class Launcher {
    @Test
    public void start() throws Exception {
        // Started first, so requests made while the activity starts are answered.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launch intent instead of being named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // As on a phone: the services the app starts run, and its clock goes on.
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // 300 rounds of 20 ms looper time and 20 ms of real sleep, about 6 s of each.
        for (int i = 0; i < 300; i++) {
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                String name = start.getComponent().getClassName();
                // Each service class is created once and its controller kept, so later starts
                // reach the same instance. The round number serves as start id.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                }
                services.get(name).withIntent(start).startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The sleep gives background threads real time while the looper's clock is advanced.
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the activity's window. Dialogs are drawn after it from the same
        // canvas origin, so they overlay it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        List<View> windows = new ArrayList<>(List.of(root));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            window.draw(new Canvas(screen));
            print(window);
        }
        // target/ is relative to the working directory and must already exist, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first: prints each shown TextView that has text.
     */
    private static void print(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
