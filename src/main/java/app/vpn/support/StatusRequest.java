/*
 * Gson body of the status check, carrying the account id and stored push token under the same keys
 * RegisterRequest uses.
 */
package app.vpn.support;

import com.google.gson.annotations.SerializedName;

/** Body of ApiService.checkStatus. */
public final class StatusRequest {
    @SerializedName(Constants.KEY_ACCOUNT_ID)
    public final String clientId;
    @SerializedName(Constants.KEY_PUSH_TOKEN)
    public final String pushToken;

    public StatusRequest(String clientId, String pushToken) {
        this.clientId = clientId;
        this.pushToken = pushToken;
    }
}
