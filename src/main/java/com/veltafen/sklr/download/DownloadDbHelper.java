/*
 * Keeps download tasks in one SQLite table so they outlive the process. toValues flattens a task
 * into a row, insertTask upserts it, updateTask and deleteTask match on url, and queryAllTasks
 * turns each row back into a task. Every access method is synchronized on the helper, so worker
 * threads and the UI thread never run these statements at the same time.
 */
package com.veltafen.sklr.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * download.db: one row per task, keyed by url like DownloadTask.equals.
 */
final class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "t_download_task";

    DownloadDbHelper(final Context context, final String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + "(url text primary key not null, dir text, fileName text,"
                + " title text, saveDir text, finishedSize integer not null default 0,"
                + " totalSize integer not null default 0, percent integer not null default 0,"
                + " state text, retryCount integer not null default 0)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An upgrade drops the table with every stored task and recreates it empty.
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }

    private static ContentValues toValues(final DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put("url", task.getUrl());
        cv.put("dir", task.getDir());
        cv.put("fileName", task.getFileName());
        cv.put("title", task.getTitle());
        cv.put("saveDir", task.getSaveDir());
        cv.put("finishedSize", task.getFinishedSize());
        cv.put("totalSize", task.getTotalSize());
        cv.put("percent", task.getPercent());
        // A null state is stored as SQL null, which queryAllTasks reads back as PAUSE.
        cv.put("state", task.getState() == null ? null : task.getState().name());
        cv.put("retryCount", task.getRetryCount());
        return cv;
    }

    /** A task with the url of a stored one replaces that row. */
    final synchronized void insertTask(final DownloadTask task) {
        // With CONFLICT_REPLACE, SQLite deletes the old row and inserts a new one, so the task
        // gets a new rowid and sorts first in queryAllTasks.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(task),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    final synchronized void updateTask(final DownloadTask task) {
        // Rewrites every column of the row with the task's url and keeps its rowid; a task with no
        // stored row stays unsaved, because update then touches zero rows.
        getWritableDatabase().update(TABLE, toValues(task), "url=?", new String[] { task.getUrl() });
    }

    final synchronized void deleteTask(final DownloadTask task) {
        getWritableDatabase().delete(TABLE, "url=?", new String[] { task.getUrl() });
    }

    /** Rebuilds every stored task, newest first, into a new list the caller may change. */
    final synchronized List<DownloadTask> queryAllTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // All columns, ordered by rowid descending, so the most recently inserted task comes
        // first.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid desc");
        try {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask(c.getString(c.getColumnIndex("url")),
                        c.getString(c.getColumnIndex("dir")), c.getString(c.getColumnIndex("fileName")),
                        c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("saveDir")));
                task.setFinishedSize(c.getLong(c.getColumnIndex("finishedSize")));
                task.setTotalSize(c.getLong(c.getColumnIndex("totalSize")));
                task.setPercent(c.getInt(c.getColumnIndex("percent")));
                String state = c.getString(c.getColumnIndex("state"));
                // Stored names go back through valueOf, so they must match a DownloadState
                // constant exactly; a missing state becomes PAUSE.
                task.setState(state == null ? DownloadState.PAUSE : DownloadState.valueOf(state));
                task.setRetryCount(c.getInt(c.getColumnIndex("retryCount")));
                tasks.add(task);
            }
        } finally {
            // The cursor is closed even if a column read or valueOf throws.
            c.close();
        }
        return tasks;
    }
}
