/*
 * Stand-in for a listener of the SlidingMenu library (not served); the name is the one its
 * callers use. SlidingMenu calls a() after a menu has closed.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface i {

	void a();
}
