/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served), written from what
 * MainActivity calls. A support FragmentActivity whose window holds a SlidingMenu: the layout given
 * to setContentView goes in its content pane and setBehindContentView fills the left pane, so
 * fragment containers in all panes are found through findViewById.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	/** The sliding menu that holds this activity's views. */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	/** Puts the view in the left (behind) pane of the sliding menu. */
	public void setBehindContentView(View view) {
		// The library throws after onCreate if the content or this pane was never set. This stub
		// checks neither.
		slidingMenu.setMenu(view);
	}
}
