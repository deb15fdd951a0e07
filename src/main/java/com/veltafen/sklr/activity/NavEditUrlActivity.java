/*
 * Only inflates the activity_navediturl layout and has no logic of its own.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.os.Bundle;

import com.veltafen.bqjh.guide.R;

/**
 * 导航地址编辑
 */
public class NavEditUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navediturl);
	}
}
