/*
 * Keeps a base URL and, on each build, makes a new Retrofit through ApiClient, sharing its single
 * OkHttp client.
 */
package app.vpn.support;

/** The main screen's way to the backend's ApiService: the same client as ApiClient. */
public final class ApiBuilder {
    private final String baseUrl;

    private ApiBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ApiBuilder forBaseUrl(String baseUrl) {
        return new ApiBuilder(baseUrl);
    }

    public ApiService build() {
        return ApiClient.create(baseUrl).createApi();
    }
}
