/*
 * One callback type serves two config requests, told apart by which constructor filled its fields.
 * With a service, a successful non-null answer goes to applyConfig for its server, and anything
 * else shows the server error. With an activity, a successful answer's rating-prompt flag and
 * reference time are stored in preferences, and failures are silent.
 */
package app.vpn.support;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import io.torderex.R;
import io.torderex.ui.MainActivity;
import io.torderex.vpn.TordeRexService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A config answer: for the service a server's peer (else an error), for the main screen the rating-prompt settings. */
public final class ConfigCallback implements Callback<JsonObject> {
    public final TordeRexService service;
    public final String serverId;
    public final MainActivity activity;

    public ConfigCallback(TordeRexService service, String serverId) {
        this.service = service;
        this.serverId = serverId;
        this.activity = null;
    }

    public ConfigCallback(MainActivity activity) {
        this.service = null;
        this.serverId = null;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // This is serialised before any check. A null body becomes the text "null", which the
        // service branch never uses and which the JSONObject parse below rejects with a
        // JSONException.
        String json = new Gson().toJson(response.body());
        if (service != null) {
            if (response.isSuccessful() && response.body() != null) {
                service.applyConfig(serverId, json);
            } else {
                service.showError(service.getString(R.string.serverError));
            }
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            // Both values are read while the edit is built, so a missing or mistyped field throws
            // before apply and neither value is written.
            activity.prefs.preferences.edit()
                    .putBoolean(Constants.RATE_PROMPT_ENABLED, config.getBoolean(Constants.RATE_PROMPT_ENABLED))
                    .putLong(Constants.RATE_REFERENCE_TIME, config.getLong(Constants.RATE_REFERENCE_TIME))
                    .apply();
        } catch (JSONException ignored) {
            // An answer without the settings leaves the stored ones as they are.
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (service != null) {
            service.showError(service.getString(R.string.serverError));
        }
    }
}
