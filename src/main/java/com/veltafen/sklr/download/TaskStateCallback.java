/*
 * Implements DownloadCallback by building a fresh RemoteViews notification on every event and
 * posting it under notifyId, so each event replaces the task's previous notification. Start and
 * progress post an ongoing notification that the user can't swipe away. Finish, pause and failure
 * post one that auto-cancels on tap, and stop removes it. Events arrive on whichever thread calls
 * the callback.
 */
package com.veltafen.sklr.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.veltafen.bqjh.guide.R;

/**
 * Shows the state of one download in the status bar with the notify_download layout.
 */
public final class TaskStateCallback implements DownloadCallback {
    private static final String CHANNEL_ID = "download";

    private final Context context;
    private final DownloadTask task;
    private final NotificationManager notificationManager;
    /** One notification per task, so it is keyed by the task's url like the task itself. */
    private final int notifyId;

    public TaskStateCallback(final Context context, final DownloadTask task) {
        this.context = context;
        this.task = task;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifyId = task.hashCode();
        // Channels exist only from API 26; a second call with an existing id keeps that channel,
        // so building many callbacks does not add more channels.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_file), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @SuppressWarnings("deprecation")
    private void show(final String state, final int percent, final boolean ongoing) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_download);
        views.setImageViewResource(R.id.noitfy_icon, R.drawable.ic_launcher);
        views.setTextViewText(R.id.notify_text, task.getTitle());
        views.setTextViewText(R.id.notify_state, state);
        views.setProgressBar(R.id.notify_processbar, 100, percent, false);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setTicker(task.getTitle())
                .setOngoing(ongoing).setAutoCancel(!ongoing).setOnlyAlertOnce(true);
        notificationManager.notify(notifyId, builder.build());
    }

    @Override
    public final void onStart() {
        show("0%", 0, true);
    }

    @Override
    public final void onProgress(final long finished, final long total, final long timestamp) {
        // Uses the same formula as the worker: for example, 256000 of 1024000 gives 25, and an
        // unknown total of 0 shows 0%.
        int percent = total > 0 ? (int) (finished * 100 / total) : 0;
        show(percent + "%", percent, true);
    }

    @Override
    public final void onFinish(final String savePath) {
        show("下载完成", 100, false);
    }

    @Override
    public final void onPause() {
        // Pause and failure show the last percent the worker stored in the task.
        show("暂停", task.getPercent(), false);
    }

    @Override
    public final void onFailure(final String reason) {
        show(context.getString(R.string.download_failed), task.getPercent(), false);
    }

    @Override
    public final void onStop() {
        notificationManager.cancel(notifyId);
    }
}
