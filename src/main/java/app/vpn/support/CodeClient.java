/*
 * Each create builds a new ApiClient, and each getService call a new CodeService proxy, sharing
 * ApiClient's OkHttp client and main-thread callbacks.
 */
package app.vpn.support;

/** The code sheet's way to the backend's CodeService, on the same client as ApiClient. */
public final class CodeClient {
    private final ApiClient client;

    private CodeClient(ApiClient client) {
        this.client = client;
    }

    public static CodeClient create(String baseUrl) {
        return new CodeClient(ApiClient.create(baseUrl));
    }

    public CodeService getService() {
        return client.retrofit.create(CodeService.class);
    }
}
