package app.vpn.support;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CodeService {
    /** Redeems another user's code: 200, 404 unknown, 409 unusable. */
    @POST("code")
    ApiCall<JsonNode> applyCode(@Body CodeRequest request);
}
