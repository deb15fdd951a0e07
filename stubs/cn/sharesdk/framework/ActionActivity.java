// Stand-in for the share SDK's host activity of ActivityAction jobs (outside code, not served).
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ActionActivity extends Activity {
	static final String EXTRA_ID = "cn.sharesdk.framework.action";
	private static final SparseArray<ActivityAction> actions = new SparseArray<ActivityAction>();
	private static int nextId;
	private ActivityAction action;

	static synchronized int register(ActivityAction action) {
		actions.put(++nextId, action);
		return nextId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = getIntent().getIntExtra(EXTRA_ID, 0);
		synchronized (ActionActivity.class) {
			action = actions.get(id);
			actions.remove(id);
		}
		if (action == null) {
			finish();
			return;
		}
		action.attach(this);
		action.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (action != null) {
			action.onActivityResult(requestCode, resultCode, data);
		}
	}
}
