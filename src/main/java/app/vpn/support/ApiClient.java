package app.vpn.support;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client for one base URL: OkHttp, Gson bodies and ApiCall results. */
public final class ApiClient {
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final Retrofit retrofit;

    private ApiClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static ApiClient create(String baseUrl) {
        return new ApiClient(new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ApiCall.FACTORY)
                .build());
    }

    public ApiService createApi() {
        return retrofit.create(ApiService.class);
    }
}
