/*
 * Stand-in for a listener of the SlidingMenu library (not served); the name is the one its
 * callers use. SlidingMenu calls a() when a menu starts to close.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface k {

	void a();
}
