package com.veltafen.sklr.activity;

import android.content.pm.PackageManager;
import android.os.Message;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.veltafen.sklr.update.AppUpdater;

/**
 * Runs the update check off the main thread and reports through owner.activity.updateHandler. 5 means an
 * update was found, 6 means none, and 7 means any failure.
 */
final class StatusCheckThread extends Thread {

    final StartupTask owner;

    StatusCheckThread(StartupTask startuptask)
    {
        super();
        owner = startuptask;
    }

    public final void run()
    {
        Message message = owner.activity.updateHandler.obtainMessage();
        try
        {
            if(AppUpdater.getInstance(owner.activity).checkForUpdate())
            {
                message.what = 5;
            } else
            {
                message.what = 6;
            }
        } catch(XmlPullParserException exception)
        {
            // The exception detail is dropped; all three failure types post the same code 7.
            message.what = 7;
        } catch(IOException exception)
        {
            message.what = 7;
        } catch(PackageManager.NameNotFoundException exception)
        {
            message.what = 7;
        }
        message.sendToTarget();
    }
}
