/* Stand-in for the Baidu location SDK's BDLocation: one fix (point, accuracy radius in metres, street if asked for). */
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String street;

	BDLocation(double latitude, double longitude, float radius, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** The street of the fix, or null when no address was asked for or found. */
	public String getStreet() {
		return street;
	}
}
