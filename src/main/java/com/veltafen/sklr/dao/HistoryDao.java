/*
 * Stores and queries visited pages in the t_web_history table, with visitTime kept as epoch
 * milliseconds. saveVisit keeps at most one row per url per day: a repeat visit today refreshes
 * the existing row instead of adding one. Writers check that the database is open and not locked
 * by other threads, and do nothing otherwise, returning 0 where they return a count.
 */
package com.veltafen.sklr.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.app.utils.DateUtils;
import com.veltafen.sklr.util.DatabaseHelper;
import com.veltafen.sklr.model.WebHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class HistoryDao {

	private DatabaseHelper helper;

	public HistoryDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	/**
	 * 删除所有访问记录
	 */
	public final int clearAll() {
		int ret = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// A null where clause deletes every row, and the return value is the number removed.
			ret = db.delete("t_web_history", null, null);
			db.close();
		}
		return ret;
	}

	/**
	 * 根据id删除访问记录
	 */
	public final int deleteById(int id) {
		int ret = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			ret = db.delete("t_web_history", "_id=?",
					new String[] { String.valueOf(id) });
			db.close();
		}
		return ret;
	}

	/**
	 * 根据id删除访问记录,支持多条
	 */
	public final int deleteByIds(List list) {
		int ret = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			try {
				// All deletes commit together. If a cast or delete throws, endTransaction runs
				// without setTransactionSuccessful and rolls them all back.
				db.beginTransaction();
				for (Iterator it = list.iterator(); it.hasNext();) {
					// Every list element must be a WebHistory. ret adds up the rows removed for
					// each id.
					ret += db.delete("t_web_history", "_id=?",
							new String[] { String
									.valueOf(((WebHistory) it.next())
											.getHistoryId()) });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
		return ret;
	}

	/**
	 * 根据条件过滤查询
	 */
	public final ArrayList queryWhere(String where) {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The caller's text is appended after "1=1 ", so it must begin with a clause such as
			// "and ..." or "order by ...".
			String sql = "select * from t_web_history where 1=1 " + where;
			Cursor cursor = db.rawQuery(sql, null);
			Calendar cal = Calendar.getInstance();
			while (cursor.moveToNext()) {
				WebHistory history = new WebHistory();
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				history.setWebName(cursor.getString(cursor
						.getColumnIndex("webname")));
				history.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				// One Calendar is reused for each row, which works because getTime returns a new
				// Date each time.
				cal.setTimeInMillis(cursor.getLong(cursor
						.getColumnIndex("visitTime")));
				history.setVisitTime(cal.getTime());
				list.add(history);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 保存一条浏览记录
	 */
	public final void saveVisit(WebHistory history) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// String.valueOf turns a null url into the text "null" rather than failing.
			String url = String.valueOf(history.getUrl());
			// Matches the same url visited since the start of today. For example, a url seen this
			// morning is updated on a second visit, while one last seen yesterday gets a new row.
			String exists = " url=? and "
					+ "visitTime>=" + DateUtils.getTodayStart().getTime();
			String[] args = new String[] { url };
			Cursor cursor = db.rawQuery(
					"select count(*) from t_web_history where " + exists, args);
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					// 如果已存在则更新访问时间
					ContentValues cv = new ContentValues();
					cv.put("webname", history.getWebName());
					cv.put("visitTime", history.getVisitTime().getTime());
					// The update reuses the same condition, so every row for this url from today
					// gets the new name and time.
					db.update("t_web_history", cv, exists, args);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("webname", history.getWebName());
					cv.put("url", history.getUrl());
					cv.put("visitTime", history.getVisitTime().getTime());
					db.insert("t_web_history", null, cv);
				}
			}
			cursor.close();
			db.close();
		}
	}
}
