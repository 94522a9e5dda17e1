/*
 * Builds the menu once per instance: it inflates the sheet, attaches listeners that hold this
 * sheet, and then creates the dialog. The listeners run only after construction, so the dialog
 * they dismiss through handleClick is already set by then.
 */
package app.vpn.support;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.torderex.R;
import io.torderex.ui.MainActivity;

/** The main menu: a sheet whose toolbar closes it, with the settings and code entries. */
public final class MenuSheet {
    public final MainActivity activity;
    public final BottomSheetDialog dialog;

    public MenuSheet(MainActivity activity) {
        this.activity = activity;
        // Inflated without a parent because the dialog supplies the container through
        // setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.sheet_menu, null);
        ((Toolbar) view.findViewById(R.id.menuToolbar)).setNavigationOnClickListener(new SwitchClickListener(0, this));
        view.findViewById(R.id.menuSettings).setOnClickListener(new MenuClickListener(this, 1));
        view.findViewById(R.id.menuCode).setOnClickListener(new MenuClickListener(this, 2));
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
    }

    /** The close button, and each entry before opening its screen. */
    public final void handleClick() {
        dialog.dismiss();
    }
}
