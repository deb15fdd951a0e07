/*
 * Handles the open button of an installed APK row. When the item is this app, it closes the
 * download manager screen with a slide animation. Otherwise it launches the package, or shows a
 * toast when no launch intent is found.
 */
package com.veltafen.sklr.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.model.AppItem;

final class OpenAppListener implements View.OnClickListener {
	final ApkListAdapter adapter;
	final AppItem appInfo;

	OpenAppListener(ApkListAdapter apkAdapter, AppItem appInfo) {
		adapter = apkAdapter;
		this.appInfo = appInfo;
	}

	public final void onClick(View v) {
		// the app itself: just close the download manager
		if (adapter.context.getPackageName().equals(appInfo.packageName)) {
			DownloadMgrActivity activity = (DownloadMgrActivity) adapter.context;
			activity.finish();
			activity.overridePendingTransition(R.anim.left_in,
					R.anim.right_out);
			return;
		}
		
		Intent intent = adapter.context.getPackageManager().
					getLaunchIntentForPackage(appInfo.packageName);
		// getLaunchIntentForPackage gives null when the package has no launchable activity,
		// including when it is not installed. The toast then names the package.
		if (intent == null) {
			Toast.makeText(adapter.context, String.format(adapter.context
					.getString(R.string.package_no_installed),
					appInfo.packageName), Toast.LENGTH_SHORT).show();
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			adapter.context.startActivity(intent);
		}
	}
}
