/*
 * Applies the startup update-check result: 1 records that an update is waiting, 2 stores the
 * current time as the last check, and every code then marks the main screen ready.
 */
package com.veltafen.sklr.activity;

import android.os.Handler;
import android.os.Message;

import com.veltafen.sklr.util.AppSettings;

import java.util.Calendar;

final class StartHandler extends Handler {

    private final StartActivity owner;

    public StartHandler(StartActivity startactivity)
    {
        super();
        owner = startactivity;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
            case 1:
                AppSettings.getInstance(owner).setHasNewUpdate(true);
                break;
            case 2:
                AppSettings.getInstance(owner).setLastCheckUpdate(Calendar.getInstance().getTimeInMillis());
                break;
        }
        // Also reached for code 3, so a failed check does not hold up startup.
        StartActivity.setMainReady(owner);
        super.handleMessage(message);
    }
}
