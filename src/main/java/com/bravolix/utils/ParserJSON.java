/*
 * Turns back end replies into ArrayLists whose first two entries are the status and message
 * strings. The shared parse step reads status (default "0"), message and the data object. Each
 * request method then replaces or adds the third entry with a typed object built from that data,
 * or null. Unreadable input gives status "0" and the PARSE_FAILED message instead of an exception.
 * getParkingList and getCouponList read their arrays themselves; they report failure with null and
 * with an empty list.
 */
package com.bravolix.utils;

import com.bravolix.data.BindBackCardInfo;
import com.bravolix.data.CouponItem;
import com.bravolix.data.JHParkingData;
import com.bravolix.data.OrderItem;
import com.bravolix.data.ParkingData;
import com.bravolix.data.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the back end's replies {"status":"1","message":"...","data":...}. Each request method
 * returns [status, message, data]; a reply that can't be read gives status "0".
 */
public class ParserJSON {

	private static final String PARSE_FAILED = "数据解析失败";

	/** [status, message, the data object or null]. */
	private static ArrayList<Object> parse(String content) {
		ArrayList<Object> result = new ArrayList<Object>();
		try {
			JSONObject json = new JSONObject(content);
			// A missing status counts as "0" instead of throwing; null content or malformed JSON
			// goes to the catch below.
			result.add(json.optString("status", "0"));
			result.add(json.optString("message"));
			// Null when data is missing or is not an object, such as an array.
			result.add(json.optJSONObject("data"));
		} catch (JSONException | NullPointerException e) {
			result.add("0");
			result.add(PARSE_FAILED);
			result.add(null);
		}
		return result;
	}

	private static ArrayList<String> statusAndMessage(ArrayList<Object> parsed) {
		ArrayList<String> result = new ArrayList<String>();
		// parse puts Strings in slots 0 and 1 on both paths, so these casts hold.
		result.add((String) parsed.get(0));
		result.add((String) parsed.get(1));
		return result;
	}

	private static UserData toUserData(JSONObject json) {
		UserData item = new UserData();
		item.id = json.optString("id");
		item.mobile = json.optString("mobile");
		item.discount = json.optString("discount");
		item.rednum = json.optString("rednum");
		item.price = json.optString("price");
		item.ktcardno = json.optString("ktcardno");
		item.cardno = json.optString("cardno");
		return item;
	}

	/** [status, message, UserData or null]. */
	public static ArrayList<Object> sendLogonRequest(String content) {
		ArrayList<Object> result = parse(content);
		// Right after parse, slot 2 holds a JSONObject or null.
		JSONObject data = (JSONObject) result.get(2);
		// The data object is replaced in place by a UserData; missing fields become empty strings.
		result.set(2, data == null ? null : toUserData(data));
		return result;
	}

	public static ArrayList<Object> sendUserInfoRequest(String content) {
		// User info replies have the same shape as login replies, so they are parsed the same way.
		return sendLogonRequest(content);
	}

	public static ArrayList<String> sendVerificationCodeRequest(String content) {
		return statusAndMessage(parse(content));
	}

	public static ArrayList<String> sendCommonRequest(String content) {
		return statusAndMessage(parse(content));
	}

	public static ArrayList<String> sendFeedbackRequest(String content) {
		return statusAndMessage(parse(content));
	}

	/** [status, message, BindBackCardInfo or null]. */
	public static ArrayList<Object> sendBingBackCardInfoRequest(String content) {
		ArrayList<Object> result = parse(content);
		JSONObject data = (JSONObject) result.get(2);
		BindBackCardInfo item = null;
		if (data != null) {
			item = new BindBackCardInfo();
			item.isbank = data.optString("isbank");
			// Only out_trade_no defaults to null instead of an empty string when it is absent.
			item.out_trade_no = data.optString("out_trade_no", null);
			item.price = data.optString("price");
			item.bank = data.optString("bank");
			item.cardno = data.optString("cardno");
			item.url = data.optString("url");
		}
		result.set(2, item);
		return result;
	}

	/** [status, message, OrderItem or null]. */
	public static ArrayList<Object> sendOrderInfoRequest(String content) {
		ArrayList<Object> result = parse(content);
		JSONObject data = (JSONObject) result.get(2);
		OrderItem item = null;
		if (data != null) {
			item = new OrderItem();
			item.out_trade_no = data.optString("out_trade_no");
			item.time = data.optString("time");
			item.price = data.optString("price");
			item.rednum = data.optString("rednum");
			item.balance = data.optString("balance");
			item.bankno = data.optString("bankno");
		}
		result.set(2, item);
		return result;
	}

	/** [status, message, order id or null]. */
	public static ArrayList<String> sendOrderidRequest(String content) {
		ArrayList<Object> parsed = parse(content);
		JSONObject data = (JSONObject) parsed.get(2);
		ArrayList<String> result = statusAndMessage(parsed);
		// Added as a third String: null when data is missing, empty when data has no orderid.
		result.add(data == null ? null : data.optString("orderid"));
		return result;
	}

	/**
	 * [status, message, lots, clusters], or null when the reply can't be read.
	 */
	public static ArrayList<Object> getParkingList(String content) {
		// Unlike parse, a missing status throws here, and the whole result is null.
		try {
			JSONObject json = new JSONObject(content);
			ArrayList<Object> result = new ArrayList<Object>();
			result.add(json.getString("status"));
			result.add(json.optString("message"));
			ArrayList<ParkingData> lots = new ArrayList<ParkingData>();
			ArrayList<JHParkingData> clusters = new ArrayList<JHParkingData>();
			JSONObject data = json.optJSONObject("data");
			JSONArray array = data == null ? null : data.optJSONArray("parking");
			// The array check is in the loop condition, so a missing data object or parking array
			// gives an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject lot = array.getJSONObject(i);
				ParkingData item = new ParkingData();
				// user_id, lat and lng are required: if one lot lacks any of them, the whole
				// method returns null.
				item.user_id = lot.getString("user_id");
				item.title = lot.optString("title");
				item.lat = lot.getString("lat");
				item.lng = lot.getString("lng");
				// Missing counts default to "-1", the value Overlay uses for unknown.
				item.total = lot.optString("total", "-1");
				item.use = lot.optString("use", "-1");
				item.address = lot.optString("address");
				item.stitle = lot.optString("stitle");
				item.images = lot.optString("images", null);
				lots.add(item);
			}
			array = data == null ? null : data.optJSONArray("jh");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject cluster = array.getJSONObject(i);
				JHParkingData item = new JHParkingData();
				item.lat = cluster.getString("lat");
				item.lng = cluster.getString("lng");
				// A missing cluster count defaults to "0", not "-1".
				item.use = cluster.optString("use", "0");
				clusters.add(item);
			}
			result.add(lots);
			result.add(clusters);
			return result;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	/** The coupons of the reply; empty when there are none or it can't be read. */
	public static ArrayList<CouponItem> getCouponList(String content) {
		ArrayList<CouponItem> result = new ArrayList<CouponItem>();
		try {
			// Here data is an array, not the object the other methods read.
			JSONArray array = new JSONObject(content).optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject coupon = array.getJSONObject(i);
				CouponItem item = new CouponItem();
				item.id = coupon.optString("id");
				item.price = coupon.optString("price");
				item.category = coupon.optString("category");
				item.stime = coupon.optString("stime");
				item.etime = coupon.optString("etime");
				item.desc = coupon.optString("desc");
				result.add(item);
			}
		} catch (JSONException | NullPointerException e) {
			// Coupons read before the failure are dropped, so the result is all the coupons or
			// none.
			result.clear();
		}
		return result;
	}
}
