/*
 * Shows the crash text passed in the "crashMsg" intent extra and lets the user send it as
 * feedback. The back, send and cancel buttons all share one CrashReportClickListener.
 * sendCrashReport runs a CrashReportTask with the message and hands the outcome to a
 * CrashReportSendCallback. onCreateDialog builds the "正在反馈..." progress dialog for id 100 only.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.util.CrashReportTask;

public class CrashReportActivity extends Activity {

	// 崩溃报告信息内容
	String crashMsg;

	/**
	 * 在后台反馈崩溃信息
	 */
	static void sendCrashReport(CrashReportActivity activity, String msg) {
		// The task and its callback are each given the activity, so the result can be reported
		// back on this screen.
		CrashReportTask task = new CrashReportTask(activity);
		task.setCallback(new CrashReportSendCallback(activity));
		task.execute(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_report);

		// 接收传递过来的参数--崩溃信息
		Intent intent = getIntent();
		// When the extra is missing this is null, and the TextView then shows empty text.
		crashMsg = intent.getStringExtra("crashMsg");

		// 查找显示崩溃信息的TextView
		TextView tvCrash = (TextView) findViewById(R.id.tvCrash_crash_report);
		// 显示崩溃信息
		tvCrash.setText(crashMsg);

		// 查找标题栏上的标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_comm_title_back);
		// 设置标题栏上的标题
		tvTitle.setText(getResources().getString(R.string.app_feedback));

		// 绑定返回按钮监听器并处理触发事件
		findViewById(R.id.btnBack_comm_title_back).setOnClickListener(
				clickListener);

		// 绑定发送崩溃报告的按钮监听器并处理触发事件
		findViewById(R.id.btnSend_crash_report).setOnClickListener(
				clickListener);

		// 绑定取消按钮监听器并处理触发事件
		findViewById(R.id.btnCancel_crash_report).setOnClickListener(
				clickListener);
	}

	/**
	 * 系统创建对话框时的回调方法
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog pDialog = null;
		switch (id) {
		// Only id 100 gets a dialog here; any other id goes to the Activity default.
		case progressDialogId:
			pDialog = new ProgressDialog(this);
			dialog = pDialog;
			// 设置对话框显示的标题
			pDialog.setTitle(null);
			// 设置对话框上的消息提示文本
			pDialog.setMessage("正在反馈...");
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Fixed id that onCreateDialog matches to build the progress dialog.
	 */
	final int progressDialogId = 100;

	// 声明新的按钮监听器
	private final View.OnClickListener clickListener = new CrashReportClickListener(this);

	/**
	 * 以Toast显示提示信息
	 * 
	 * @param msg
	 */
	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
