/*
 * Chronometer tick handler that renders the elapsed time through a SimpleDateFormat instead of the
 * chronometer's own format.
 */
package app.vpn.support;

import android.os.SystemClock;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Shows the time since the chronometer's base in the given format. */
public final class TickListener implements Chronometer.OnChronometerTickListener {
    public final SimpleDateFormat format;

    public TickListener(SimpleDateFormat format) {
        this.format = format;
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
        // The elapsed millis are formatted as an instant after the epoch, so 65 000 ms with
        // "mm:ss" shows 01:05. The format's time zone shifts any hour field.
        chronometer.setText(format.format(new Date(SystemClock.elapsedRealtime() - chronometer.getBase())));
    }
}
