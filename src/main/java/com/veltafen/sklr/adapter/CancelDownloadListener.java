/*
 * Handles the cancel button of a download row by asking for confirmation. ConfirmCancelListener
 * does the deletion using this listener's task and adapter. The negative button has no listener
 * and only closes the dialog.
 */
package com.veltafen.sklr.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.veltafen.sklr.download.DownloadTask;

final class CancelDownloadListener implements View.OnClickListener {
	final DownloadTask task;
	final DownloadTaskAdapter adapter;
	final int position;

	CancelDownloadListener(DownloadTaskAdapter adapter, DownloadTask task, int pos) {
		this.adapter = adapter; 
		this.task = task;
		position = pos;
	}

	/**
	 * 功能：在点击下载任务取消时的对话框提示
	 */
	public final void onClick(View v) {
		AlertDialog alertdialog1 = (new android.app.AlertDialog.Builder(
				adapter.context)).setTitle("提示").setMessage("确定取消")
				.setPositiveButton("确定", new ConfirmCancelListener(this))
				.setNegativeButton("取消", null).create();
		alertdialog1.show();		
	}
}
