/*
 * Closes the AlertDialog passed in at construction on any click, without saving anything or
 * touching the bookmark list.
 */
package com.veltafen.sklr.activity;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

    final BookmarkMgrActivity owner;
    final AlertDialog dialog;

    DialogDismissListener(BookmarkMgrActivity bookmarkmgractivity, AlertDialog alertdialog)
    {
        super();
        owner = bookmarkmgractivity;
        dialog = alertdialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
