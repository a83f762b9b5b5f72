/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes the map status changes the app applies. */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
