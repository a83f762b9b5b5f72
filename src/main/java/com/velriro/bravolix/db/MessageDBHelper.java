/*
 * Opens the inform.db SQLite database at schema version 1 and creates its inform table on first
 * use.
 */
package com.velriro.bravolix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {

	public static final String INFORM_DBNAME = "inform.db";

	public MessageDBHelper(Context context) {
		super(context, INFORM_DBNAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS inform (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time TEXT)");
	}

	/**
	 * Nothing runs when the version passed to the constructor rises above the stored one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
