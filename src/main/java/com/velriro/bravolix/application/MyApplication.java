/*
 * Process-wide state that onCreate sets up: the singleton instance, the logged-in user read back
 * from private preferences, the image loader and the push service. The static saveUserData,
 * clearUserData and setUserData keep the userData field and the preference file in step.
 * getWeiXinApi creates and registers the WeChat API on first use. instance must be set before
 * loadUserData runs, because userPreferences reads through it.
 */
package com.velriro.bravolix.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.bravolix.data.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

	/** The WeChat app id, the one AppRegister registers. */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Preference file holding the logged-in user, one string key per UserData field.
	 */
	private static final String USER_PREFERENCES = "user_data";

	/**
	 * Set in onCreate. The static preference helpers dereference it, so they need onCreate to have
	 * run.
	 */
	private static MyApplication instance;

	/** The logged-in user, kept across starts; null when nobody is logged in. */
	public static UserData userData;

	/** True until the first screen of this process has checked for updates. */
	public static boolean isFirstEntryApp = true;

	private IWXAPI weiXinApi;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reset explicitly because static fields keep their values if onCreate runs again in the
		// same process.
		isFirstEntryApp = true;
		// Must follow the assignment of instance above.
		userData = loadUserData();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}

	private static SharedPreferences userPreferences() {
		return instance.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static UserData loadUserData() {
		SharedPreferences sp = userPreferences();
		// The id key alone decides whether a user is stored. saveUserData writes all seven keys
		// together or clears them all.
		if (!sp.contains("id")) {
			return null;
		}
		UserData user = new UserData();
		user.id = sp.getString("id", "");
		user.mobile = sp.getString("mobile", "");
		user.discount = sp.getString("discount", "");
		user.rednum = sp.getString("rednum", "");
		user.price = sp.getString("price", "");
		user.ktcardno = sp.getString("ktcardno", "");
		user.cardno = sp.getString("cardno", "");
		return user;
	}

	/** Stores userData, or drops the stored user when it is null. */
	public static void saveUserData() {
		// clear() drops every key first, so a null userData leaves an empty file, and loadUserData
		// then returns null.
		SharedPreferences.Editor editor = userPreferences().edit().clear();
		if (userData != null) {
			editor.putString("id", userData.id).putString("mobile", userData.mobile)
					.putString("discount", userData.discount).putString("rednum", userData.rednum)
					.putString("price", userData.price).putString("ktcardno", userData.ktcardno)
					.putString("cardno", userData.cardno);
		}
		// commit writes synchronously, so the stored user is on disk before the method returns.
		editor.commit();
	}

	/** Logs the user out. */
	public static void clearUserData() {
		userData = null;
		saveUserData();
	}

	public static UserData setUserData(UserData user) {
		userData = user;
		saveUserData();
		// Returns the field, which now holds the argument just stored.
		return userData;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}

	public IWXAPI getWeiXinApi() {
		// Created lazily once per application and registered with APP_ID before it is first handed
		// out.
		if (weiXinApi == null) {
			weiXinApi = WXAPIFactory.createWXAPI(this, APP_ID);
			weiXinApi.registerApp(APP_ID);
		}
		return weiXinApi;
	}
}
