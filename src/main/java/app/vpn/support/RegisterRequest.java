/*
 * Gson body of the register call. The caller supplies the account id, push token and client data,
 * and the constructor fills the package and device fields from the running app.
 */
package app.vpn.support;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

/** Body of ApiService.register: the account so far ("" on a fresh install), the app and the device. */
public final class RegisterRequest {
    @SerializedName(Constants.KEY_ACCOUNT_ID)
    public final String clientId;
    @SerializedName(Constants.KEY_PUSH_TOKEN)
    public final String pushToken;
    @SerializedName(Constants.KEY_CLIENT_DATA)
    public final String clientData;
    @SerializedName("package")
    public final String packageName;
    @SerializedName("device")
    public final String device;

    public RegisterRequest(Context context, String clientId, String pushToken, String clientData) {
        this.clientId = clientId;
        this.pushToken = pushToken;
        this.clientData = clientData;
        this.packageName = context.getPackageName();
        // Maker and model are joined by one space, both read from the device build, so one device
        // always sends the same text.
        this.device = Build.MANUFACTURER + " " + Build.MODEL;
    }
}
