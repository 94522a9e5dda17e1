/*
 * Static factory for the connect vibration; the class cannot be instantiated.
 */
package app.vpn.support;

import android.os.VibrationEffect;

/** The vibration played when the tunnel comes up. */
public final class VibrationPatterns {
    private VibrationPatterns() {
    }

    /** Two short pulses (API 26+). */
    public static VibrationEffect defaultPattern() {
        // Timings alternate off and on, starting with off: no delay, 60 ms on, 80 ms off, 60 ms
        // on. A repeat index of -1 plays the pattern once.
        return VibrationEffect.createWaveform(new long[]{0, 60, 80, 60}, -1);
    }
}
