/*
 * Dispatches messages on its looper by their what code. One code loads a URL into the browser
 * fragment's web view. Another builds the update dialog, whose confirm button hands this handler
 * to UpdateClickListener. The rest record a no-update result in AppSettings or show toasts for
 * update failure and share results, and unknown codes do nothing beyond the base call.
 */
package com.veltafen.sklr.handler;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.sidebar.BrowserFragment;
import com.veltafen.sklr.update.AppUpdater;

import java.util.Calendar;

public final class UpdateHandler extends Handler {
	final MainActivity activity;
	private final BrowserFragment webHost;
	
	public UpdateHandler(MainActivity activity, BrowserFragment webHost) {
		this.activity = activity;
		this.webHost = webHost;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10: {
			// For code 10, obj must be non-null; its toString() is the URL.
			String url = msg.obj.toString();
			webHost.getWebView().loadUrl(url);
			break;
		}
		case 5: {// 有更新程序
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(String.format(
					"新版本[%s],需要更新",AppUpdater.getInstance(activity).updateInfo.getName()));
			View view = View.inflate(activity, R.layout.dlg_update, null);
			// Each two-character backslash-n sequence in the stored text becomes a real line break
			// before the text fills the dialog.
			String updateLog = AppUpdater.getInstance(activity).updateInfo.getUrl()
					.replace("\\n", "\n");
			((TextView) view.findViewById(R.id.tvUpdateLog_dlg_update))
					.setText(updateLog);// 设置更新日志
			builder.setView(view);
			// The listener reaches the activity through this handler's package-visible field.
			builder.setPositiveButton("确定", new UpdateClickListener(this));
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
		case 6:// 检测更新后，无需更新
			activity.showToast("无需更新");
			// Stamps the check time and clears the pending-update flag, so later reads of
			// AppSettings see no new update.
			AppSettings.getInstance(activity).setLastCheckUpdate(
					Calendar.getInstance().getTimeInMillis());
			AppSettings.getInstance(activity).setHasNewUpdate(false);
			break;
		case 7: {// 更新失败
			activity.showToast("更新失败");
			break;
		}
		case 0: {
			activity.showToast("分享成功");
			break;
		}
		case 2: {
			activity.showToast("取消分享");
			break;
		}
		case 1: {
			activity.showToast("分享失败");
			break;
		}
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
