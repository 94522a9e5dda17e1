package app.vpn.support;

import retrofit2.http.Body;
import retrofit2.http.POST;

/** The backend's code redeem call (base: the API URL). */
public interface CodeService {
    /** Redeems another user's code: 200 on success, 404 for an unknown code, 409 when it can't be used. */
    @POST("code")
    ApiCall<JsonNode> applyCode(@Body CodeRequest request);
}
