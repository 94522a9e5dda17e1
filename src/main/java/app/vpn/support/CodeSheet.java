/*
 * Builds the code bottom sheet from sheet_code. It keeps the context, preferences, input, send
 * button and dialog in public fields, so the send button's click listener and CodeResponseCallback
 * can reach them. The dialog is built and filled here but not shown, so a caller must show it.
 */
package app.vpn.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.torderex.R;

/** The code sheet: a friend's code is sent to the backend; its send button hides meanwhile. */
public final class CodeSheet {
    public final Context context;
    public final AppPreferences prefs;
    public final EditText input;
    public final View sendButton;
    public final AppCompatDialog dialog;

    public CodeSheet(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sheet_code, null);
        input = view.findViewById(R.id.codeInput);
        sendButton = view.findViewById(R.id.codeSendBtn);
        sendButton.setOnClickListener(new SwitchClickListener(3, this));
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
    }
}
