/*
 * Stand-in for the SlidingMenu library's SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib),
 * which no registry serves. Written from its callers in MainActivity, under the library's member
 * names. It holds the content view above a left (behind) pane and a right
 * (secondary) pane, slides the content aside to show one of them, and tells the listeners.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** Mode with both a left and a right menu. */
	public static final int LEFT_RIGHT = 2;
	/** Touch mode: a swipe opens or closes a menu only from the edge margin. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** Told after a menu has closed. */
	public interface OnClosedListener {
		void onClosed();
	}

	/** Told when a menu (left or right) opens. */
	public interface OnOpenListener {
		void onOpen();
	}

	/** Told when a menu starts to close. */
	public interface OnCloseListener {
		void onClose();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_LEFT = 1;
	private static final int SHOWING_RIGHT = 2;

	private final FrameLayout leftPane;
	private final FrameLayout rightPane;
	private final FrameLayout contentPane;

	/** Width of a pane; below 0 until setBehindWidth sets it, then three quarters of the view are used. */
	private int behindWidth = -1;
	private float fadeDegree;
	private int showing = SHOWING_CONTENT;

	private OnClosedListener closedListener;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int touchMargin;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		leftPane = new FrameLayout(context);
		rightPane = new FrameLayout(context);
		contentPane = new FrameLayout(context);
		// The content is added last, so it is drawn over the panes.
		addView(leftPane);
		addView(rightPane);
		addView(contentPane);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		updatePanes();
	}

	/** Puts the view in the content pane, over the menus. */
	public void setContent(View view) {
		fill(contentPane, view);
	}

	/** Puts the view in the left (behind) pane. */
	public void setMenu(View view) {
		fill(leftPane, view);
	}

	/** Puts the view in the right (secondary) pane. */
	public void setSecondaryMenu(View view) {
		fill(rightPane, view);
	}

	private static void fill(FrameLayout pane, View view) {
		pane.removeAllViews();
		pane.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Sets which panes may show: the app asks for both (LEFT_RIGHT), the one mode this stand-in has. */
	public void setMode(int mode) {
	}

	/** Sets the width of the left and right panes, in pixels. */
	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	/**
	 * Sets the touch mode while the content is showing: the app asks for swipes from the edge
	 * margin (TOUCHMODE_MARGIN), the one touch mode this stand-in has.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Sets the touch mode while a menu is showing; as above, the margin mode only. */
	public void setTouchModeBehind(int touchMode) {
	}

	/** Sets how far (0 to 1) the content is darkened while a menu is showing. */
	public void setFadeDegree(float degree) {
		// The library throws for a degree outside 0 to 1, and it darkens the menu as the menu
		// opens. This stub clamps the value and darkens the content instead.
		fadeDegree = Math.max(0f, Math.min(1f, degree));
		invalidate();
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/** Shows the left menu. */
	public void showMenu() {
		// The library slides the content over with an animation. This stub moves it in one step at
		// the next layout.
		show(SHOWING_LEFT);
	}

	/** Shows the right (secondary) menu. */
	public void showSecondaryMenu() {
		show(SHOWING_RIGHT);
	}

	/** Goes back to the content, closing whichever menu is showing. */
	public void showContent() {
		if (showing == SHOWING_CONTENT) {
			return;
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
		showing = SHOWING_CONTENT;
		updatePanes();
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	/** Whether the left menu is showing. */
	public boolean isMenuShowing() {
		// In the library this is true while either menu is showing. Here it is true only for the
		// left menu, so an open right menu reads as false.
		return showing == SHOWING_LEFT;
	}

	/** Whether the right menu is showing. */
	public boolean isSecondaryMenuShowing() {
		return showing == SHOWING_RIGHT;
	}

	/** Toggles the left menu: shows it from the content, else goes back to the content. */
	public void toggle() {
		if (showing == SHOWING_CONTENT) {
			showMenu();
		} else {
			showContent();
		}
	}

	private void show(int side) {
		if (showing == side) {
			return;
		}
		if (openListener != null) {
			openListener.onOpen();
		}
		showing = side;
		updatePanes();
	}

	private void updatePanes() {
		leftPane.setVisibility(showing == SHOWING_LEFT ? VISIBLE : INVISIBLE);
		rightPane.setVisibility(showing == SHOWING_RIGHT ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
	}

	private int paneWidth(int width) {
		return behindWidth < 0 ? width * 3 / 4 : Math.min(behindWidth, width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int paneSpec = MeasureSpec.makeMeasureSpec(paneWidth(width), MeasureSpec.EXACTLY);
		leftPane.measure(paneSpec, heightSpec);
		rightPane.measure(paneSpec, heightSpec);
		contentPane.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int pane = paneWidth(width);
		leftPane.layout(0, 0, pane, height);
		rightPane.layout(width - pane, 0, width, height);
		// The content slides right to uncover the left pane, or left to uncover the right one.
		int offset = showing == SHOWING_LEFT ? pane : showing == SHOWING_RIGHT ? -pane : 0;
		contentPane.layout(offset, 0, offset + width, height);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == contentPane && showing != SHOWING_CONTENT && fadeDegree > 0) {
			fadePaint.setColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
					fadePaint);
		}
		return result;
	}

	/** Whether a touch at x on the content may start a swipe that opens a menu. */
	private boolean canStartOpen(float x) {
		return x <= touchMargin || x >= getWidth() - touchMargin;
	}

	/** Whether a touch at x lies on the part of the content left uncovered by the open menu. */
	private boolean onContent(float x) {
		return x >= contentPane.getLeft() && x < contentPane.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While a menu shows, a touch on the uncovered content belongs to the menu.
			return showing != SHOWING_CONTENT && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = showing == SHOWING_CONTENT && canStartOpen(downX);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return showing != SHOWING_CONTENT || canStartOpen(downX);
		// The library drags the content with the finger and lets a fling settle it. Here nothing
		// moves until the finger lifts, and then only if the swipe went past the touch slop.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (showing == SHOWING_CONTENT) {
				if (dx > touchSlop) {
					showMenu();
				} else if (dx < -touchSlop) {
					showSecondaryMenu();
				}
			} else if (Math.abs(dx) <= touchSlop ? onContent(downX)
					: (showing == SHOWING_LEFT) == (dx < 0)) {
				// A tap on the uncovered content, or a swipe back towards it, closes the menu.
				showContent();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
