/*
 * Handles the delete button of an APK row by showing a confirmation dialog. When the user
 * confirms, ConfirmDeleteListener reads the adapter, item and bound position held here.
 * CancelDialogListener just lets the dialog close.
 */
package com.veltafen.sklr.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.veltafen.sklr.model.AppItem;

final class ApkDeleteListener implements View.OnClickListener {
	final ApkListAdapter adapter;
	final AppItem appInfo;
	final int position;

	ApkDeleteListener(ApkListAdapter apkAdapter, AppItem appInfo, int position) {
		adapter = apkAdapter;
		this.appInfo = appInfo;
		this.position = position;
	}

	/**
	 * 确认是否删除的对话框显示
	 */
	public final void onClick(View v) {
		AlertDialog alertdialog1 = (new android.app.AlertDialog.Builder(
				adapter.context)).setTitle("提示").setMessage("确定删除?")
				.setPositiveButton("删除", new ConfirmDeleteListener(this))
				.setNegativeButton("取消", new CancelDialogListener(this))
				.create();
		alertdialog1.show();
	}
}
