/*
 * A RelativeLayout usable from XML through its two attribute constructors, overriding
 * onSizeChanged and holding a ViewListener reference.
 */
package com.veltafen.sklr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutPlus extends RelativeLayout {

    private ViewListener sizeListener;

    public RelativeLayoutPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first so the layout's own handling of the new size happens.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
        }
    }
}
