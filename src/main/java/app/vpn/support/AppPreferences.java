/*
 * Reads typed values from one SharedPreferences file under keys from Constants, with a default for
 * each missing value. Several getters are aliases reading the same key, so callers using different
 * names always agree.
 */
package app.vpn.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the app's SharedPreferences. The screens and services reach the same
 * SharedPreferences object under three names: preferences, prefs and sharedPreferences.
 */
public final class AppPreferences {
    public final SharedPreferences preferences;
    public final SharedPreferences prefs;
    public final SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        // packageName + "_preferences" is the file that PreferenceManager's default preferences
        // use, so both reach the same values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Aliases, not copies: all three names refer to one object.
        prefs = preferences;
        sharedPreferences = preferences;
    }

    /** The servers of the last stored server list, as the backend sent them. */
    public List<JSONObject> getServers() {
        List<JSONObject> servers = new ArrayList<>();
        try {
            // Expects {data: {servers: [...]}} under the constant names; the "" default makes the
            // JSONObject constructor throw, which is caught.
            JSONArray list = new JSONObject(preferences.getString(Constants.KEY_SERVER_LIST, ""))
                    .getJSONObject(Constants.JSON_DATA).getJSONArray(Constants.JSON_SERVERS);
            for (int i = 0; i < list.length(); i++) {
                // A non-object entry throws mid-loop; the servers added before it are still
                // returned.
                servers.add(list.getJSONObject(i));
            }
        } catch (Exception ignored) {
            // No list stored yet, or an unreadable one: no servers.
        }
        return servers;
    }

    /** The account id, which is also the code a user shares with others. */
    public String getUserCode() {
        return preferences.getString(Constants.KEY_ACCOUNT_ID, "");
    }

    public String getClientId() {
        return preferences.getString(Constants.KEY_ACCOUNT_ID, "");
    }

    public String getRequestToken() {
        return preferences.getString(Constants.KEY_ACCOUNT_TOKEN, "");
    }

    /** The API base URL in use; KeyboardUtils.nextHost moves it on after a failure. */
    public String getApiUrl() {
        // Defaults to the first of Constants.API_URLS until another host is stored.
        return preferences.getString(Constants.KEY_API_HOST, Constants.API_URLS[0]);
    }

    public String getBaseUrl() {
        return getApiUrl();
    }

    /** The chosen server's host, "" while none is chosen. */
    public String getServer() {
        // getSelectedServerId and getCachedIp read this same key.
        return preferences.getString(Constants.KEY_SERVER, "");
    }

    public String getSelectedServerId() {
        return getServer();
    }

    /** The key of the chosen server, which the main screen looks up to show it. */
    public String getCachedIp() {
        return getServer();
    }

    /** The WireGuard config cached for a server, "" when there is none. */
    public String getCachedConfig(String serverId) {
        // The key is the prefix followed by the id, one entry per server.
        return preferences.getString(Constants.KEY_CONFIG_PREFIX + serverId, "");
    }

    public boolean isSplitTunnelEnabled() {
        return preferences.getBoolean(Constants.KEY_SPLIT_TUNNELING, false);
    }

    public boolean isSplitTunnelingEnabled() {
        return isSplitTunnelEnabled();
    }
}
