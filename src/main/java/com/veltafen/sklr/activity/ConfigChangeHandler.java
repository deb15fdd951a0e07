package com.veltafen.sklr.activity;

import android.content.res.Configuration;

/**
 * Implementations supply configuration-change, back key, menu key and touch handling.
 */
public interface ConfigChangeHandler {

    public abstract void onConfigChanged(Configuration configuration);

    public abstract boolean onTouch();

    public abstract boolean onBackKey();

    public abstract boolean onMenuKey();
}
