package com.veltafen.sklr.activity;

import android.content.res.Configuration;

/**
 * Implementations supply configuration-change handling plus three state queries.
 */
public interface ConfigChangeHandler {

    public abstract void onConfigChanged(Configuration configuration);

    public abstract boolean isEnabled();

    public abstract boolean isLocked();

    public abstract boolean isShowing();
}
