/*
 * Immutable holder that lets the four values read from a parcel travel together. Every field is
 * final and set only by the constructor, and a null argument is stored as given.
 */
package app.vpn.support;

import android.os.Bundle;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;

/** The fields ResponseCreator reads from a parcel (1 to 4). */
public final class ResponseData {
    public final Bundle bundle;
    public final Feature[] features;
    public final int number;
    public final ConnectionTelemetryConfiguration configuration;

    public ResponseData(Bundle bundle, Feature[] features, int number, ConnectionTelemetryConfiguration configuration) {
        this.bundle = bundle;
        this.features = features;
        this.number = number;
        this.configuration = configuration;
    }
}
