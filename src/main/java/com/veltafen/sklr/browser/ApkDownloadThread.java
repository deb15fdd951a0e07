/*
 * Asks the server for a link's size with a HEAD request on this worker thread, then shows a dialog
 * with the file name and size whose save button hands off to DownloadClickListener. The thread
 * prepares its own Looper so the dialog can be built and run off the UI thread, and loop() keeps
 * the thread alive to serve it.
 */
package com.veltafen.sklr.browser;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.format.Formatter;

import com.veltafen.app.utils.FileUtils;
import com.veltafen.bqjh.guide.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloadThread extends Thread {
    /**
     * Supplies the Context for the dialog and for the listener chain that follows the save button.
     */
    final ClientImpl owner;
    final String url;

    ApkDownloadThread(final ClientImpl cli, final String url) {
        owner = cli;
        this.url = url;
    }

    @Override
    public final void run() {
        // Gives this thread a message queue; the dialog and its button callbacks need a Looper on
        // the thread that creates them.
        Looper.prepare();

        long apkSize = 0;
        try {
            HttpURLConnection ucon = (HttpURLConnection) new URL(url).openConnection();
            ucon.setConnectTimeout(10 * 1000);
            ucon.setReadTimeout(10 * 1000);
            ucon.setRequestMethod("HEAD");
            // Stays 0 if the request throws; getContentLength returns -1 when the server sends no
            // length.
            apkSize = ucon.getContentLength();
            ucon.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String linkName = FileUtils.getFileName(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle(owner.context.getResources().getString(R.string.download_file));
        builder.setMessage(linkName + "    " + Formatter.formatFileSize(owner.context, apkSize));
        // The listener keeps this thread so it can reach url and the owner's context.
        builder.setPositiveButton("保存", new DownloadClickListener(this, linkName));
        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();

        // Blocks here dispatching the dialog's events until the looper is quit.
        Looper.loop();
    }
}
