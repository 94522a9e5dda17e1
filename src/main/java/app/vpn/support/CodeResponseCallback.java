/*
 * Handles the backend's answer to a redeemed code for one CodeSheet. The message is the answer's
 * message field, or the incorrect-code text when that can't be read. On success it is shown as a
 * toast and the sheet is closed. On a refusal or a network failure it becomes the input's error,
 * and the send button is shown again.
 */
package app.vpn.support;

import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import io.torderex.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The answer to a code: accepted closes the sheet with its message; refused shows it on the input. */
public final class CodeResponseCallback implements Callback<JsonObject> {
    public final CodeSheet holder;

    public CodeResponseCallback(CodeSheet holder) {
        this.holder = holder;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        String message = holder.context.getString(R.string.incorrect_code);
        try {
            // A refused answer carries its text in errorBody rather than body. A null body, or
            // text that isn't JSON, throws here and lands in the catch, leaving the fallback
            // message.
            String json = response.isSuccessful() ? response.body().toString() : response.errorBody().string();
            message = new JSONObject(json).getString(Constants.JSON_MESSAGE);
        } catch (Exception ignored) {
            // An answer without a message keeps the app's own text.
        }
        if (response.isSuccessful()) {
            Toast.makeText(holder.context, message, Toast.LENGTH_LONG).show();
            holder.dialog.dismiss();
        } else {
            showError(message);
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        showError(holder.context.getString(R.string.serverError));
    }

    private void showError(String message) {
        holder.input.setError(message);
        // The send button is hidden while the code is out, so showing it again here is what allows
        // another try.
        holder.sendButton.setVisibility(View.VISIBLE);
    }
}
