package com.veltafen.sklr.activity;

import java.util.TimerTask;

/**
 * The task checks mainReady on every run. It does nothing until that flag is true, then cancels
 * the splash Timer so the main screen opens only once.
 */
final class SplashTimerTask extends TimerTask {

    final StartActivity owner;

    SplashTimerTask(StartActivity startactivity) {
        super();
        owner = startactivity;
    }

    public final void run() {
        if (owner.mainReady) {
            StartActivity.startMain(owner);
            owner.splashTimer.cancel();
            owner.finish();
        }
    }
}
