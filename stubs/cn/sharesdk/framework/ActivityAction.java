// Stand-in for the share SDK's headless-activity helper (outside code, not served): runs a job
// that needs an Activity (start another app for a result) inside ActionActivity.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class ActivityAction {
	/** The host activity, set before execute(). */
	protected Activity activity;

	/** Runs in the host activity's onCreate. */
	public abstract void execute();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	/** Starts the host activity, which runs this action; extras of the intent, if given, go along. */
	public void show(Context context, Intent intent) {
		Intent host = new Intent(context, ActionActivity.class);
		if (intent != null) {
			host.putExtras(intent);
		}
		host.putExtra(ActionActivity.EXTRA_ID, ActionActivity.register(this));
		host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(host);
	}

	void attach(Activity host) {
		activity = host;
	}
}
