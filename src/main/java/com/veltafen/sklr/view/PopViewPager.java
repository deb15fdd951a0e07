/*
 * A ViewPager that sizes its height to its first child instead of filling the space offered, so it
 * can wrap its content. Width comes from the normal ViewPager measurement.
 */
package com.veltafen.sklr.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PopViewPager extends ViewPager {

    public PopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first to set the width and measure pages normally; the remeasuring below uses
        // the parent's raw specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View measureView = getChildAt(0);
        if (measureView != null) {
            measureView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int count = getChildCount();
        // Starts at 1 because child 0 was already measured above, even when GONE.
        for (int i = 1; i < count; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != GONE) {
                childAt.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        int w = getMeasuredWidth();
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int h;

        // EXACTLY keeps the given height; otherwise the first child's height is used, capped under
        // AT_MOST. With AT_MOST 500, a child of 320 gives 320 and a child of 800 gives 500.
        // UNSPECIFIED is not capped, and no children gives 0.
        if (hMode == MeasureSpec.EXACTLY) {
            h = hSize;
        } else {
            h = measureView != null ? measureView.getMeasuredHeight() : 0;

            if (hMode == MeasureSpec.AT_MOST) {
                h = Math.min(h, hSize);
            }
        }

        setMeasuredDimension(w, h);
    }

}
