/*
 * Clears exitPending on the Timer's thread once BrowserCallback's exit window ends.
 */
package com.veltafen.sklr.sidebar;

import java.util.TimerTask;

final class ExitResetTask extends TimerTask {
    final BrowserCallback owner;

    ExitResetTask(BrowserCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.owner.exitPending = false;
    }

}
