/*
 * Opens the local SQLite file "cloud.db" at schema version 1 and creates its single table "item"
 * on first open. The table holds an autoincrement id plus a cloud id, an image path, a thumbnail
 * path, upload time as text, and integer selected and video flags. ImageCloudDao gets the table
 * name from getTableName.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CloudDbHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "cloud.db";
	private final static int DB_VERSION = 1;
	private static final String TABLE_NAME = "item";

	public CloudDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(TABLE_NAME)
				.append(" (id integer primary key autoincrement,").append("")
				.append("imageCloudId int,").append("")
				.append("imagePath varchar(100),").append("")
				.append("imageThum varchar(100),").append("")
				.append("uploadtime varchar(30), ").append("").append("selected int, ").
				append("video int)");
		db.execSQL(sql.toString());
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
