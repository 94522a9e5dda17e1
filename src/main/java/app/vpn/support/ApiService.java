/*
 * Retrofit builds the implementation; each method returns an unexecuted Call, and with ApiClient
 * an enqueued answer arrives on the main thread. Gson serializes bodies and parses JSON answers.
 */
package app.vpn.support;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The backend, a server's config endpoint and the public IP services; paths are relative to the client's base URL. */
public interface ApiService {
    /** Base Constants.IP_CHECK_URL: the public IP as text. */
    @GET(".")
    Call<String> getIp();

    /** Base Constants.IP_INFO_URL: the public IP in Constants.JSON_IP. */
    @GET(".")
    Call<JsonObject> getIpInfo();

    /** Base Constants.CONFIG_URL_FORMAT: the server's WireGuard peer for this device's key. */
    @POST("config")
    Call<JsonObject> getConfig(@Body ConfigRequest request);

    /**
     * The account id goes as a query parameter named by Constants.KEY_ACCOUNT_ID.
     */
    @GET("servers")
    Call<JsonObject> getServers(@Query(Constants.KEY_ACCOUNT_ID) String clientId);

    /**
     * Relative paths resolve against the base URL, which Retrofit requires to end in a slash.
     */
    @POST("status")
    Call<JsonObject> checkStatus(@Body StatusRequest request);

    @POST("register")
    Call<JsonObject> register(@Body RegisterRequest request);

    @POST("rate")
    Call<JsonObject> sendRatePrompt(@Query(Constants.KEY_ACCOUNT_ID) String userCode);

    /** Constants.RATE_PROMPT_ENABLED and RATE_REFERENCE_TIME for this account. */
    @POST("app-config")
    Call<JsonObject> fetchConfig(@Body ServerRequest request);
}
