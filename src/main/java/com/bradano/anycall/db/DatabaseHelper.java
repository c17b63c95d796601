package com.bradano.anycall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推荐应用下载记录的数据库。
 * 表 appRecordList：每个推荐应用一行，点击下载时写入（downloadedFlag "1"，installedFlag "0"），
 * 发现该应用在运行时把 installedFlag 改为 "1" 并上报服务器。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appRecordList (" + "appId INTEGER PRIMARY KEY, " + "appName TEXT, "
				+ "giftMoney INTEGER, " + "executableName TEXT, " + "downloadedFlag TEXT, " + "installedFlag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS appRecordList");
		onCreate(db);
	}
}
