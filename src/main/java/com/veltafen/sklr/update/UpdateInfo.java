package com.veltafen.sklr.update;

import com.veltafen.sklr.model.NavItem;

/**
 * Reads the update found by AppUpdater.checkForUpdate, which keeps it in a NavItem: versionName
 * in name, the description (update log) in url and the download address in iconUrl.
 */
public final class UpdateInfo {
    private final NavItem item;

    UpdateInfo(NavItem item) {
        this.item = item;
    }

    public final String getVersionName() {
        return item.getName();
    }

    public final String getUpdateLog() {
        return item.getUrl();
    }

    public final String getDownloadUrl() {
        return item.getIconUrl();
    }
}
