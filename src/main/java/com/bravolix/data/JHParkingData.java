package com.bravolix.data;

import android.os.Bundle;

/**
 * A cluster of lots, shown when the map is zoomed out.
 */
public class JHParkingData extends Overlay {
	private static final long serialVersionUID = 1L;
	public String lat;
	public String lng;

	/** The cluster as a marker's extra info, type "1". */
	public static Bundle parking2Bundle(JHParkingData item) {
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		bundle.putString("use", item.use);
		bundle.putString("lat", item.lat);
		bundle.putString("lng", item.lng);
		return bundle;
	}

	public static JHParkingData Bundle2parking(Bundle bundle) {
		JHParkingData item = new JHParkingData();
		item.use = bundle.getString("use");
		item.lat = bundle.getString("lat");
		item.lng = bundle.getString("lng");
		return item;
	}
}
