/*
 * Stores and reads message records in the inform table of the SQLite database opened through
 * MessageDBHelper, opening and closing the database inside each call.
 */
package com.velriro.bravolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravolix.data.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
    private MessageDBHelper helper;

    public MessageDB(Context context) {
	helper = new MessageDBHelper(context);
    }

    public boolean addInform(String content, String time) {
	SQLiteDatabase db = helper.getWritableDatabase();
	ContentValues values = new ContentValues();
	values.put("content", content);
	values.put("time", time);
	long i = db.insert("inform", null, values);
	db.close();
	// SQLiteDatabase.insert returns -1 when the row could not be inserted, which is the only case
	// reported as false.
	if (i == -1) {
	    return false;
	}
	return true;
    }

    public boolean deleteInform(int id) {
	SQLiteDatabase db = helper.getWritableDatabase();
	int result = db.delete("inform", "id =?",
		new String[] { id + "" });
	db.close();
	// Returns true only when at least one row with the given id was removed.
	if (result > 0) {
	    return true;
	}
	return false;
    }

    public List<MessageItem> getAllInform(){
	SQLiteDatabase db =helper.getWritableDatabase();
	List<MessageItem> list = new ArrayList<MessageItem>();
	// Rows come back newest first, since id is autoincremented and sorted in descending order.
	Cursor c = db.query("inform", null, null, null, null, null,
		"id DESC");
	while(c.moveToNext()){
	    MessageItem item = new MessageItem();
	    item.setId(c.getString(c.getColumnIndex("id")));
	    item.setContent(c.getString(c.getColumnIndex("content")));
	    item.setTime(c.getString(c.getColumnIndex("time")));
	    list.add(item);
	}
	c.close();
	db.close();
	return list;
    }

}
