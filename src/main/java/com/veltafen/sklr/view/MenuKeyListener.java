/*
 * Key listener for the popup menu's content view. It skips the first key event after each showing
 * and closes the menu on a later MENU key.
 */
package com.veltafen.sklr.view;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {
    final MenuPopupWindow menu;

    MenuKeyListener(final MenuPopupWindow menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // The flag is cleared without looking at the key, so whichever event arrives first is
        // swallowed; dismiss sets the flag again.
        if (menu.firstKey) {
            menu.firstKey = false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu.isShowing()) {
                menu.dismiss();
            }
        }
        // Returning false leaves every event for other handlers.
        return false;
    }
}
