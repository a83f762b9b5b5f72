/*
 * Shows the navigation SDK's guidance view as the whole screen, passing it the extras of the
 * starting intent.
 */
package com.bravolix.activity;

import android.os.Bundle;

import com.baidu.navisdk.GuidanceView;

/**
 * 导航页面，显示导航引擎的引导视图
 */
public class BNavigatorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GuidanceView(this, getIntent().getExtras()));
	}
}
