/*
 * Records the bottom bar's height once, on the first global layout, into barHeight;
 * toggleMenuPopup uses it to place the popup.
 */
package com.veltafen.sklr.sidebar;

import android.view.ViewTreeObserver;

final class BarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserFragment owner;

    BarLayoutListener(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first, so later layouts cannot replace the stored height.
        owner.bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(
                this);
        owner.barHeight = owner.bottomBar.getHeight();
    }

}
