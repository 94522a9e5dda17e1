package app.vpn.support;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

/** Thin stand-in: R8's name for Room's RoomOpenHelper, with its Delegate (a) and ValidationResult (b,
 * whose arguments come message first).
 */
public class xn0 extends RoomOpenHelper {
    public xn0(DatabaseConfiguration configuration, a delegate, String identityHash, String legacyHash) {
        super(configuration, delegate, identityHash, legacyHash);
    }

    public abstract static class a extends RoomOpenHelper.Delegate {
        public a(int version) {
            super(version);
        }
    }

    public static class b extends RoomOpenHelper.ValidationResult {
        public b(String expectedFoundMsg, boolean isValid) {
            super(isValid, expectedFoundMsg);
        }
    }
}
