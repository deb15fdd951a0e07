/*
 * Handles the cancel button of the APK delete dialog by doing nothing, so the file is kept.
 */
package com.veltafen.sklr.adapter;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final ApkDeleteListener owner;

	CancelDialogListener(ApkDeleteListener owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
