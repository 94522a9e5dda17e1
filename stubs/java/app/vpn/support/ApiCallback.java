package app.vpn.support;

/** Thin stand-in: retrofit2.Callback, taking the ApiCall and ApiResponse the app's code names. */
public interface ApiCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    void onFailure(ApiCall<T> call, Throwable t);
}
