/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager (a route engine that can't be had
 * here): starting the engine always succeeds, and launching puts start and end into the config
 * Bundle that the app hands to its navigation screen (shown by GuidanceView).
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

public class BaiduNaviManager {
	public static final String KEY_START_NAME = "start_name";
	public static final String KEY_START_LAT = "start_lat";
	public static final String KEY_START_LNG = "start_lng";
	public static final String KEY_END_NAME = "end_name";
	public static final String KEY_END_LAT = "end_lat";
	public static final String KEY_END_LNG = "end_lng";

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** The last argument (an authorisation listener in the SDK) is not used. */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener, Object authListener) {
		listener.engineInitStart();
		listener.engineInitSuccess();
	}

	/** coordType, realNav and strategy choose how the SDK would route; there is no routing here. */
	public void launchNavigator(Activity activity, double startLat, double startLng, String startName, double endLat, double endLng,
			String endName, int coordType, boolean realNav, int strategy, OnStartNavigationListener listener) {
		Bundle b = new Bundle();
		b.putString(KEY_START_NAME, startName);
		b.putDouble(KEY_START_LAT, startLat);
		b.putDouble(KEY_START_LNG, startLng);
		b.putString(KEY_END_NAME, endName);
		b.putDouble(KEY_END_LAT, endLat);
		b.putDouble(KEY_END_LNG, endLng);
		listener.onJumpToNavigator(b);
	}
}
