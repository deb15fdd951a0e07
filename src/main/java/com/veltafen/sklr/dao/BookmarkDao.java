/*
 * Reads and writes rows of the t_bookmark table through a DatabaseHelper. Each method first checks
 * that the database is open and not locked by other threads. If either check fails, the method
 * skips the work and returns an empty list or false.
 */
package com.veltafen.sklr.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.sklr.util.DatabaseHelper;
import com.veltafen.sklr.model.Bookmark;

import java.util.ArrayList;

/** 浏览书签数据访问对象 */
public final class BookmarkDao {
	private final DatabaseHelper helper;

	public BookmarkDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	/**
	 * 获取所有网址书签
	 */
	public final ArrayList getAll() {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// Newest bookmarks come first, because _id grows with each insert.
			String sql = "select * from t_bookmark order by _id DESC";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Bookmark bookmark = new Bookmark();
				// Columns are read by position from select *, which assumes the table order _id,
				// webname, url.
				bookmark.setBookmarkId(cursor.getInt(0));
				bookmark.setWebName(cursor.getString(1));
				bookmark.setUrl(cursor.getString(2));
				list.add(bookmark);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 删除该书签
	 */
	public final boolean deleteById(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			return db.delete("t_bookmark", "_id=?",
					new String[] { String.valueOf(id) }) > 0;
		}
		return false;
	}

	/**
	 * 插入一条书签
	 */
	public final boolean insert(Bookmark bookmark) {
		boolean ret = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			ContentValues cv = new ContentValues();
			cv.put("webname", bookmark.getWebName());
			cv.put("url", bookmark.getUrl());
			long rowId = db.insert("t_bookmark", null, cv);
			// SQLiteDatabase.insert returns -1 on failure.
			ret = rowId != -1;
			// 查询最新的自动增长值
			Cursor cursor = db.rawQuery("select last_insert_rowid() from "
					+ "t_bookmark", null);
			// The new id is copied into the caller's bookmark only when the insert succeeded, so
			// the object can be updated or deleted later by id.
			if (ret && cursor.moveToNext()) {
				bookmark.setBookmarkId(cursor.getInt(0));
			}
			cursor.close();
			db.close();
		}
		return ret;
	}

	/**
	 * 更新网址书签
	 */
	public final boolean update(Bookmark bookmark) {
		boolean ret = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			ContentValues cv = new ContentValues();
			cv.put("webname", bookmark.getWebName());
			cv.put("url", bookmark.getUrl());
			// Rows are matched by getBookmarkId; the result is true when at least one row changed.
			ret = db.update("t_bookmark", cv, "_id=?",
					new String[] { String.valueOf(bookmark.getBookmarkId()) }) > 0;
			db.close();
		}
		return ret;
	}
}
