/*
 * Closes the given dialog on any click of the view it is attached to, with no other effect.
 */
package com.veltafen.sklr.view;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final MenuPopupWindow menu;
	final AlertDialog dialog;
	DismissClickListener(MenuPopupWindow menu, AlertDialog dialog) {
		this.menu = menu;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
