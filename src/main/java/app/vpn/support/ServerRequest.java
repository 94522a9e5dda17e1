/*
 * Gson body carrying only the account token, serialised under KEY_ACCOUNT_TOKEN.
 */
package app.vpn.support;

import com.google.gson.annotations.SerializedName;

/** Body of ApiService.fetchConfig: the account token. */
public final class ServerRequest {
    @SerializedName(Constants.KEY_ACCOUNT_TOKEN)
    public final String token;

    public ServerRequest(String token) {
        this.token = token;
    }
}
