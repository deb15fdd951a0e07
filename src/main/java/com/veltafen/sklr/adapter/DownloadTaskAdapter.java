/*
 * Shows DownloadTask objects as rows with a file name, a progress bar, a percent or failure text,
 * and pause and cancel buttons. Each bind attaches new listeners tied to the row's task. Those
 * listeners drive DownloadManager and then invalidate this adapter, so rows redraw with the new
 * state. The tasks list, not ArrayAdapter's own list, backs the count and the items.
 */
package com.veltafen.sklr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.download.DownloadState;
import com.veltafen.sklr.download.DownloadTask;

import java.util.ArrayList;

/** 功能：下载任务适配器
 */
public final class DownloadTaskAdapter extends ArrayAdapter {   //NO_UCD
	final Context context;
	/**
	 * Shared with the listeners, which remove cancelled tasks from it.
	 */
	final ArrayList tasks;

	/** 构造函数
	 * @param context 上下文
	 * @param tasks 下载任务列表
	 */
	public DownloadTaskAdapter(Context context, ArrayList tasks) {
		super(context, R.layout.item_downtask);
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public final int getCount() {
		return tasks.size();
	}

	@Override
	public final Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final DownloadViewHolder holder;
		View convertedView;
		// The child views are looked up once per inflated row and reused through the tag.
		if (convertView == null) {
			convertedView = View.inflate(context, R.layout.item_downtask, null);
			holder = new DownloadViewHolder();
			holder.progressBar = (ProgressBar)convertedView.
				findViewById(R.id.progBar_item_downtask);
			holder.fileName = (TextView)convertedView.
				findViewById(R.id.tvFileName_item_downtask);
			holder.processText = (TextView)convertedView.
				findViewById(R.id.tvProcess_item_downtask);
			holder.pauseButton = (TextView)convertedView.
				findViewById(R.id.tvActionPause_item_downtask);
			holder.cancelButton = (TextView)convertedView.
				findViewById(R.id.tvActionCancel_item_downtask);
			convertedView.setTag(holder);
		} else {
			convertedView = convertView;
			holder = (DownloadViewHolder)convertedView.getTag();
		}
		DownloadTask task = (DownloadTask)tasks.get(position);
		int progress;
		// Progress is a whole percent. For example, 512 of 2048 finished gives 51200 / 2048 = 25.
		// A total of zero gives 0 instead of being divided by.
		if (task.getTotalSize() != 0) 
			progress = (int) (task.getFinishedSize() * 100 / task.getTotalSize());
		else  progress = 0;
		
		holder.fileName.setText(task.getFileName());
		holder.progressBar.setProgress(progress);
		// A failed task shows the failure string in place of its percent, while the bar still
		// shows the computed progress.
		if (task.getState().equals(DownloadState.FAILED)) {
			holder.processText.setText(context.getString(
						R.string.download_failed));
		} else {
			holder.processText.setText(progress + "%");
		}
		//正在下载时候只能暂停任务，暂停了的任务只能继续
		if (task.getState().equals(DownloadState.DOWNLOADING)) {
			holder.pauseButton.setText("暂停");
		} else {
			// Every state other than downloading, including failed, is labelled as resumable. This
			// matches PauseResumeListener, which starts every such task.
			holder.pauseButton.setText("继续");
		}
		holder.pauseButton.setOnClickListener(new PauseResumeListener(this, task));
		holder.cancelButton.setOnClickListener(new CancelDownloadListener(this, task, position));
		return convertedView;
	}

}
