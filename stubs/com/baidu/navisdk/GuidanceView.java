/*
 * Stand-in for the Baidu navigation SDK's guidance view (turn-by-turn guidance can't be had
 * here): lists the start, the destination and the straight-line distance between them, from the
 * config Bundle BaiduNaviManager.launchNavigator made.
 */
package com.baidu.navisdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;

public class GuidanceView extends LinearLayout {
	public GuidanceView(Context context, Bundle config) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		String start = config.getString(BaiduNaviManager.KEY_START_NAME);
		double km = DistanceUtil.getDistance(
				new LatLng(config.getDouble(BaiduNaviManager.KEY_START_LAT), config.getDouble(BaiduNaviManager.KEY_START_LNG)),
				new LatLng(config.getDouble(BaiduNaviManager.KEY_END_LAT), config.getDouble(BaiduNaviManager.KEY_END_LNG))) / 1000;
		line("起点：" + (start != null ? start : "我的位置"));
		line("终点：" + config.getString(BaiduNaviManager.KEY_END_NAME));
		line(String.format(Locale.US, "直线距离 %.1f 公里", km));
	}

	private void line(String text) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setTextSize(18);
		t.setPadding(0, 0, 0, 12);
		addView(t);
	}
}
