/*
 * Shows the splash layout for one second, then routes the user. A first-time user, marked by the
 * "isNeedGuid" preference that defaults to true, goes to the guide with stored user data cleared.
 * Anyone else goes to the home screen.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.os.Handler;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	private final int SPLASH_DISPLAY_LENGHT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MobclickAgent.updateOnlineConfig(this);		
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onSwitchView();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	private void onSwitchView() {
		boolean isNeedGuide = preferences.getBoolean("isNeedGuid", true);
		if (isNeedGuide) {
			// Clears saved login so the guide starts with no user.
			MyApplication.clearUserData();
			UIHelper.showGuid(this);
		} else {
			UIHelper.showHome(this);
		}
	}
}
