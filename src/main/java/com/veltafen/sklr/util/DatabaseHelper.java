/*
 * Creates the app's SQLite database at version 1, with a bookmark table and a browsing history
 * table, and seeds three default bookmarks on first creation.
 */
package com.veltafen.sklr.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "appData.db";
	private final static int VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, so the seed rows are
		// inserted once; all five statements share one transaction committed at the end.
		db.beginTransaction();

		String tBookmarkSql = "CREATE TABLE t_bookmark("
				+ "_id integer primary key AUTOINCREMENT NOT NULL,"
				+ "webname text not null default ''," + "url text not null default ''" + ")";
		db.execSQL(tBookmarkSql);
		String tWebhistorySql = "create table t_web_history("
				+ "_id integer primary key AUTOINCREMENT not null,"
				+ "webname text not null default ''," + "url text not null default ''," + "visitTime integer not null default 0" + ")";
		db.execSQL(tWebhistorySql);
		String bookmarkSql1 = "insert into t_bookmark(webname,url) "
				+ "values ('手机网游开服表','http://www.gamesite.example/kaifu/')";
		db.execSQL(bookmarkSql1);

		String bookmarkSql2 = "insert into t_bookmark(webname,url) "
				+ "values ('手机网游排行榜','http://www.gamesite.example/rank/')";
		db.execSQL(bookmarkSql2);

		String bookmarkSql3 = "insert into t_bookmark(webname,url) "
				+ "values ('手游之家_手机网游第一门户','http://www.gamesite.example/')";
		db.execSQL(bookmarkSql3);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
