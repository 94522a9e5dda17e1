/*
 * Retrofit endpoint for redeeming a code; CodeResponseCallback reads the answer's message whether
 * the code was accepted or refused.
 */
package app.vpn.support;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CodeService {
    /** Redeems another user's code: 200, 404 unknown, 409 unusable. */
    @POST("code")
    Call<JsonObject> applyCode(@Body CodeRequest request);
}
