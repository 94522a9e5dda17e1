/*
 * Each create makes a new Retrofit for one base URL, but all share one OkHttp client and one
 * main-thread executor.
 */
package app.vpn.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client for one base URL: OkHttp, Gson bodies, answers on the main thread as on a device. */
public final class ApiClient {
    /**
     * Shared so every Retrofit uses the same connection pool and threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Handler.post as an Executor: Retrofit hands every enqueued callback to the main looper.
     */
    public static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    public final Retrofit retrofit;

    private ApiClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static ApiClient create(String baseUrl) {
        return new ApiClient(new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build());
    }

    public ApiService createApi() {
        return retrofit.create(ApiService.class);
    }
}
