/*
 * Runs the app update check on a background thread and reports the outcome as a Message to
 * owner.splashLoader: what is 1 when an update exists, 2 when there is none, and 3 when
 * checkForUpdate throws, with the exception text in obj.
 */
package com.veltafen.sklr.activity;

import android.content.pm.PackageManager;
import android.os.Message;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.veltafen.sklr.update.AppUpdater;

final class StartCheckThread extends Thread {

    final StartActivity owner;

    StartCheckThread(StartActivity startactivity)
    {
        super();
        owner = startactivity;
    }

    public final void run()
    {
        // obtainMessage sets splashLoader as the message's target, so sendToTarget below delivers
        // the result on that handler's thread.
        Message message = owner.splashLoader.obtainMessage();
        try
        {
            if(AppUpdater.getInstance(owner).checkForUpdate())
                message.what = 1;
            else
                message.what = 2;
        } catch(PackageManager.NameNotFoundException nameNotFoundException) {
            message.what = 3;
            message.obj = nameNotFoundException.getMessage();
        } catch(XmlPullParserException xmlException) {
            message.what = 3;
            message.obj = xmlException.getMessage();
        } catch(IOException ioException) {
            message.what = 3;
            message.obj = ioException.getMessage();
        }

        message.sendToTarget();
    }
}
