/*
 * Rebuilds a ResponseData from a SafeParcel-encoded parcel. It walks the fields between the object
 * header and its end offset, keeps the four known ones by id and skips the rest. It then checks
 * that reading stopped exactly where the header said. Fields absent from the parcel keep their
 * defaults, so the result may carry a null bundle, features or telemetry and an int of 0.
 */
package app.vpn.support;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResponseCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int i) {
        return new ResponseData[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end offset of this object; fields are read until the parcel
        // position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays 0 if the parcel has no field 3.
        int i = 0;
        Bundle bundle = null;
        Feature[] features = null;
        ConnectionTelemetryConfiguration telemetry = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            char c = (char) readInt;
            // Field ids: 1 bundle, 2 features, 3 int, 4 telemetry configuration.
            if (c == 1) {
                bundle = SafeParcelReader.createBundle(parcel, readInt);
            } else if (c != 2) {
                if (c != 3) {
                    if (c != 4) {
                        // Unknown ids are skipped by their encoded size, so extra fields don't
                        // stop parsing.
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        telemetry = SafeParcelReader.createParcelable(parcel, readInt, ConnectionTelemetryConfiguration.CREATOR);
                    }
                } else {
                    i = SafeParcelReader.readInt(parcel, readInt);
                }
            } else {
                features = SafeParcelReader.createTypedArray(parcel, readInt, Feature.CREATOR);
            }
        }
        // Throws if reading stopped anywhere other than the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResponseData(bundle, features, i, telemetry);
    }
}
