package app.vpn.support;

import retrofit2.Response;

/** Thin stand-in: retrofit2.Response, with its body as the field the app's code reads. */
public final class ApiResponse<T> {
    public final Response<T> response;
    /** Null when the call did not succeed. */
    public final T body;

    public ApiResponse(Response<T> response) {
        this.response = response;
        this.body = response.body();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }
}
