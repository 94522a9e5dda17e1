/*
 * Request body serialised by Gson; its field name comes from the constant, not from the Java field
 * name.
 */
package app.vpn.support;

import com.google.gson.annotations.SerializedName;

/** Body of ApiService.getConfig: this device's WireGuard public key. */
public final class ConfigRequest {
    @SerializedName(Constants.KEY_PUBLIC_KEY)
    public final String publicKey;

    public ConfigRequest(String publicKey) {
        this.publicKey = publicKey;
    }
}
