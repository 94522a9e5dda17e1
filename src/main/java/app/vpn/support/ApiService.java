package app.vpn.support;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend (register, account status, server list, app config, rate prompt), a server's
 * own config endpoint and the two public IP services, as Retrofit calls. Each path is relative to
 * the base URL the client is made for (Constants).
 */
public interface ApiService {
    /** The caller's public IP as plain text (base Constants.IP_CHECK_URL). */
    @GET(".")
    ApiCall<String> getIp();

    /** The caller's public IP in the field Constants.JSON_IP (base Constants.IP_INFO_URL). */
    @GET(".")
    ApiCall<JsonNode> getIpInfo();

    /** The WireGuard peer of a server for this device's public key (base: the server's Constants.CONFIG_URL_FORMAT). */
    @POST("config")
    ApiCall<JsonNode> getConfig(@Body ConfigRequest request);

    @GET("servers")
    ApiCall<JsonNode> getServers(@Query(Constants.KEY_ACCOUNT_ID) String clientId);

    @POST("status")
    ApiCall<JsonNode> checkStatus(@Body StatusRequest request);

    @POST("register")
    ApiCall<JsonNode> register(@Body RegisterRequest request);

    /** Records that the rating prompt was shown to this account. */
    @POST("rate")
    ApiCall<JsonNode> sendRatePrompt(@Query(Constants.KEY_ACCOUNT_ID) String userCode);

    /** The app settings for this account: Constants.RATE_PROMPT_ENABLED and RATE_REFERENCE_TIME. */
    @POST("app-config")
    ApiCall<JsonNode> fetchConfig(@Body ServerRequest request);
}
