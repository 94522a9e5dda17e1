package app.vpn.support;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The backend, a server's config endpoint and the public IP services; paths are relative to the client's base URL. */
public interface ApiService {
    /** Base Constants.IP_CHECK_URL: the public IP as text. */
    @GET(".")
    ApiCall<String> getIp();

    /** Base Constants.IP_INFO_URL: the public IP in Constants.JSON_IP. */
    @GET(".")
    ApiCall<JsonNode> getIpInfo();

    /** Base Constants.CONFIG_URL_FORMAT: the server's WireGuard peer for this device's key. */
    @POST("config")
    ApiCall<JsonNode> getConfig(@Body ConfigRequest request);

    @GET("servers")
    ApiCall<JsonNode> getServers(@Query(Constants.KEY_ACCOUNT_ID) String clientId);

    @POST("status")
    ApiCall<JsonNode> checkStatus(@Body StatusRequest request);

    @POST("register")
    ApiCall<JsonNode> register(@Body RegisterRequest request);

    @POST("rate")
    ApiCall<JsonNode> sendRatePrompt(@Query(Constants.KEY_ACCOUNT_ID) String userCode);

    /** Constants.RATE_PROMPT_ENABLED and RATE_REFERENCE_TIME for this account. */
    @POST("app-config")
    ApiCall<JsonNode> fetchConfig(@Body ServerRequest request);
}
