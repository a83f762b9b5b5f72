/*
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer that can't be had here): keeps the map's
 * status (centre, zoom, and the area a view of this size shows at that zoom in web-mercator
 * pixels, 256 * 2^zoom across the world), its markers and the user's location dot, and calls the
 * app's listeners. Markers may be added and changed from any thread.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	private final List<Marker> markers = new CopyOnWriteArrayList<>();
	private volatile LatLng target = new LatLng(39.915, 116.404);
	private volatile float zoom = 12;
	private int tops;
	MyLocationData locationData;
	boolean locationEnabled;
	MyLocationConfiguration locationConfig;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapTouchListener touchListener;
	private OnMapClickListener clickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, new LatLngBounds(at(width(), 0), at(0, height())));
	}

	/** Applies the fields the update sets and tells the status listener: start, change, finish. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus before = getMapStatus();
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = Math.max(3, Math.min(21, update.zoom));
		view.postInvalidate();
		OnMapStatusChangeListener l = statusListener;
		if (l != null) {
			l.onMapStatusChangeStart(before);
			MapStatus now = getMapStatus();
			l.onMapStatusChange(now);
			l.onMapStatusChangeFinish(now);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker m = new Marker(this, (MarkerOptions) options);
		markers.add(m);
		view.postInvalidate();
		return m;
	}

	public void clear() {
		markers.clear();
		view.postInvalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		locationConfig = config;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		touchListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	synchronized int nextTop() {
		return ++tops;
	}

	void changed() {
		view.postInvalidate();
	}

	/** Markers from bottom to top: those put on top last, then by z-index, then in the order added. */
	private List<Marker> ordered() {
		List<Marker> list = new ArrayList<>(markers);
		list.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.zIndex, b.zIndex));
		return list;
	}

	void draw(Canvas canvas) {
		for (Marker m : ordered()) {
			Bitmap b = m.visible && m.icon != null ? m.icon.get(view.getContext()) : null;
			if (b != null) {
				float[] p = point(m.position);
				canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight() / 2f, null);
			}
		}
	}

	/** A tap over a visible marker's icon (centred on its point) clicks the topmost such marker; elsewhere the map. */
	void tap(MotionEvent e) {
		Marker hit = null;
		for (Marker m : ordered()) {
			Bitmap b = m.visible && m.icon != null ? m.icon.get(view.getContext()) : null;
			if (b != null) {
				float[] p = point(m.position);
				if (Math.abs(e.getX() - p[0]) <= b.getWidth() / 2f && Math.abs(e.getY() - p[1]) <= b.getHeight() / 2f) hit = m;
			}
		}
		if (hit != null) {
			if (markerListener != null) markerListener.onMarkerClick(hit);
			return;
		}
		if (touchListener != null) touchListener.onTouch(e);
		if (clickListener != null) clickListener.onMapClick(at(e.getX(), e.getY()));
	}

	private int width() {
		int w = view.getWidth(), h = view.getHeight();
		return w > 0 && h > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		int w = view.getWidth(), h = view.getHeight();
		return w > 0 && h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/** The point under view pixel (x, y). */
	private LatLng at(double x, double y) {
		double size = worldSize();
		double mx = mercX(target.longitude) + (x - width() / 2.0) / size;
		double my = mercY(target.latitude) + (y - height() / 2.0) / size;
		return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI))) - 90, mx * 360 - 180);
	}

	/** The view pixel of a point. */
	private float[] point(LatLng p) {
		double size = worldSize();
		return new float[] { (float) ((mercX(p.longitude) - mercX(target.longitude)) * size + width() / 2.0),
				(float) ((mercY(p.latitude) - mercY(target.latitude)) * size + height() / 2.0) };
	}
}
