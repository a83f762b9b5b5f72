/*
 * Provides two static helpers: a local timestamp string, and a check of a reply's status and
 * message.
 */
package com.bravolix.utils;

import com.bravolix.data.NetReturnInfo;
import com.bravolix.data.BravolixInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON replies into result objects.
 */
public class JsonParser {
	/*
	 * 获得当前时间
	 */
	public static String getDate()
	{
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH)+1);// Calendar的月份从0开始
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		String second = String.valueOf(c.get(Calendar.SECOND));
		StringBuffer sbBuffer = new StringBuffer();
		// Fields are not zero-padded: month 3, day 5, hour 9, minute 7 and second 3 give "-3-5
		// 9:7:3" after the year.
		sbBuffer.append(year+"-"+month+"-"+day+" "+hour+":"+mins+":"+second);
		return sbBuffer.toString();
	}

	/*
	 * 解析返回的状态和消息
	 */
	public static NetReturnInfo getLogonItemData(String ajson, BravolixInfo item)
	{
		// success stays false and info stays unset unless status is exactly "1".
		NetReturnInfo itemdata = new NetReturnInfo();
		// Malformed JSON or a missing status is caught and logged, and the default failed result
		// is returned.
		try {
			JSONObject jsonObject = new JSONObject(ajson);
			if (jsonObject.getString("status").equals("1")) {
				itemdata.success = true;
				// If message is missing, this throws after success is already true, so the result
				// is success with info unset.
				itemdata.info = jsonObject.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemdata;
	}
}
