package app.vpn.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.torderex.R;

/** The code sheet: a friend's code is sent to the backend; {@code progressView}, the send button, hides meanwhile. */
public final class BottomSheetDialogHolder {
    public final Context context;
    public final AppPreferences prefs;
    public final EditText input;
    public final View progressView;
    public final AppCompatDialog dialog;

    public BottomSheetDialogHolder(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sheet_code, null);
        input = view.findViewById(R.id.codeInput);
        progressView = view.findViewById(R.id.codeSendBtn);
        progressView.setOnClickListener(new SwitchClickListener(3, this));
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
    }
}
