package app.vpn.support;

/** For calls whose answer the app doesn't use (the rate-prompt report). */
public final class NoOpCallback implements ApiCallback<JsonNode> {
    @Override
    public void onResponse(ApiCall<JsonNode> call, ApiResponse<JsonNode> response) {
    }

    @Override
    public void onFailure(ApiCall<JsonNode> call, Throwable t) {
    }
}
