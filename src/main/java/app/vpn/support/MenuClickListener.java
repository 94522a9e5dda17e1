/*
 * Routes a click by action. Action 0 builds a fresh menu sheet on every tap, while the entry
 * actions first dismiss their sheet and then open the next screen from the sheet's activity.
 */
package app.vpn.support;

import android.content.Intent;
import android.view.View;

import io.torderex.ui.MainActivity;
import io.torderex.ui.SettingsActivity;

/**
 * The main menu's clicks: 0 the menu button (MainActivity target) opens it, 1 and 2 its entries
 * (MenuSheet target) open the settings and the code sheet.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public MenuClickListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            new MenuSheet((MainActivity) target).dialog.show();
            return;
        }
        MenuSheet menu = (MenuSheet) target;
        menu.handleClick();
        if (action == 1) {
            menu.activity.startActivity(new Intent(menu.activity, SettingsActivity.class));
        } else {
            new CodeSheet(menu.activity).dialog.show();
        }
    }
}
