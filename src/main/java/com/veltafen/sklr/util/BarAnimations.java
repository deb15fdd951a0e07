/*
 * Lazily builds one shared set of four TranslateAnimations, each lasting 300 ms, using
 * double-checked locking on the volatile instance. Every caller gets the same Animation objects.
 */
package com.veltafen.sklr.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the browser's bars: the top bar (title or find bar) moves up out of and
 * down into view, the bottom bar moves down out of and up into view. Built in code, so no Context
 * is needed.
 */
public final class BarAnimations {
	private static volatile BarAnimations instance;
	private final static Object instanceLock = new Object();

	private static final long DURATION = 300;

	/**
	 * Offsets are multiples of the view's own height: topIn starts one height above the view's
	 * place and ends at 0, and topOut goes the other way.
	 */
	public final Animation topIn = slide(-1f, 0f);
	public final Animation topOut = slide(0f, -1f);
	public final Animation bottomIn = slide(1f, 0f);
	public final Animation bottomOut = slide(0f, 1f);

	private BarAnimations() {
	}

	public static BarAnimations getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				// The second check runs under the lock, so two threads racing here create only one
				// instance.
				if (instance == null) {
					instance = new BarAnimations();
				}
			}
		}
		return instance;
	}

	/** Moves a view vertically between two multiples of its own height. */
	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
