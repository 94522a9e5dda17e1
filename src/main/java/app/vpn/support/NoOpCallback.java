/*
 * Both callbacks are empty, so successes, error responses and network failures are all dropped
 * without notice.
 */
package app.vpn.support;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** For calls whose answer the app doesn't use (the rate-prompt report). */
public final class NoOpCallback implements Callback<JsonObject> {
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
    }
}
