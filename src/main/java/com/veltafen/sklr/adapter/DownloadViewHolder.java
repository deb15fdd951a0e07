/*
 * Caches the progress bar and the four text views of one download row.
 */
package com.veltafen.sklr.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {
	public ProgressBar progressBar;
	public TextView fileName, processText, pauseButton, cancelButton;

	DownloadViewHolder() {
		
	}
}
