/*
 * Stand-in for the Baidu map SDK's Marker: an icon at a point on a BaiduMap. It keeps its own copy
 * of the icon, since the app recycles a descriptor right after handing it over. Any thread may
 * change it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	final LatLng position;
	final int zIndex;
	private final Bundle extraInfo;
	volatile BitmapDescriptor icon;
	volatile boolean visible = true;
	volatile int top;

	Marker(BaiduMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		zIndex = o.zIndex;
		extraInfo = o.extraInfo;
		icon = o.icon == null ? null : o.icon.copy();
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon.copy();
		map.changed();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		map.changed();
	}

	public void setToTop() {
		top = map.nextTop();
		map.changed();
	}
}
