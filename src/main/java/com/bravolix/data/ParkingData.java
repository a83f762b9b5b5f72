/*
 * Holds one parking lot as read from the server and converts it to and from a Bundle, so it can
 * travel as a map marker's extra info and be rebuilt from it.
 */
package com.bravolix.data;

import android.os.Bundle;

/**
 * A parking lot.
 */
public class ParkingData extends Overlay {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String title;
	public String lat;
	public String lng;
	public String total;
	public String address;
	public String stitle;
	public String images;
	/** Index in the list of marks waiting to be drawn. */
	public int tag;

	/** The lot as a marker's extra info, type "0". */
	public static Bundle parking2Bundle(ParkingData item) {
		Bundle bundle = new Bundle();
		// Type "0" tells lots apart from clusters, which JHParkingData writes as "1".
		bundle.putString("type", "0");
		bundle.putString("use", item.use);
		bundle.putString("user_id", item.user_id);
		bundle.putString("title", item.title);
		bundle.putString("lat", item.lat);
		bundle.putString("lng", item.lng);
		bundle.putString("total", item.total);
		bundle.putString("address", item.address);
		bundle.putString("stitle", item.stitle);
		bundle.putString("images", item.images);
		bundle.putInt("tag", item.tag);
		return bundle;
	}

	/**
	 * Reads back the keys parking2Bundle writes. The type key isn't read, so the caller must pick
	 * between this reader and the cluster reader.
	 */
	public static ParkingData Bundle2parking(Bundle bundle) {
		ParkingData item = new ParkingData();
		item.use = bundle.getString("use");
		item.user_id = bundle.getString("user_id");
		item.title = bundle.getString("title");
		item.lat = bundle.getString("lat");
		item.lng = bundle.getString("lng");
		item.total = bundle.getString("total");
		item.address = bundle.getString("address");
		item.stitle = bundle.getString("stitle");
		item.images = bundle.getString("images");
		// getInt returns 0 when the key is missing, so a bundle without a tag reads as index 0.
		item.tag = bundle.getInt("tag");
		return item;
	}
}
