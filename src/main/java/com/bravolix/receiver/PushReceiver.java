/*
 * Handles three JPush broadcasts. A received notification is saved to the message database with
 * the current time and increases JpushNum in the bravolix preferences. An opened notification
 * starts the message screen with the push extras. A custom message is sent on to the main screen
 * only while it is in the foreground and the message has extras; any other action is ignored.
 */
package com.bravolix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.velriro.bravolix.db.MessageDB;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.MessageActivity;
import com.bravolix.utils.JsonParser;

/**
 * 接收推送：通知存入消息列表并计数，打开通知进入消息页，自定义消息转给地图页
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			new MessageDB(context).addInform(bundle.getString(JPushInterface.EXTRA_ALERT), JsonParser.getDate());
			SharedPreferences preferences = context.getSharedPreferences("bravolix", Context.MODE_PRIVATE);
			// Reads then writes the count, so 2 becomes 3; commit writes it synchronously.
			preferences.edit().putInt("JpushNum", preferences.getInt("JpushNum", 0) + 1).commit();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MessageActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
			// any screens above an existing message screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// MainActivity 解析 KEY_EXTRAS，没有附加字段时不转发
			if (MainActivity.isForeground && !TextUtils.isEmpty(extras)) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
				context.sendBroadcast(msgIntent);
			}
		}
	}
}
