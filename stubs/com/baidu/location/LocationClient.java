/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service): hands on to Android's
 * LocationManager. start() asks for GPS fixes at the option's scan span on the main looper and
 * gives the last known GPS fix at once; each fix reaches the registered listeners as a
 * BDLocation, with the street from Android's Geocoder when the option asks for an address.
 * Coordinates are passed on as they come (no datum conversion).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final LocationListener updates = this::deliver;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, option.scanSpan), 0, updates, Looper.getMainLooper());
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) deliver(last);
	}

	public void stop() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
	}

	private void deliver(Location l) {
		String street = null;
		if (option.needAddress) {
			try {
				@SuppressWarnings("deprecation")
				List<Address> found = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				if (found != null && !found.isEmpty()) street = found.get(0).getThoroughfare();
			} catch (Exception e) {
				street = null;
			}
		}
		BDLocation bd = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), street);
		for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(bd);
	}
}
