/*
 * Listens to the orientation sensor between start and stop and passes the azimuth to the
 * registered OnOrientationListener, skipping changes under one degree. setOnOrientationListener
 * must be called before start, because every change that passes calls the listener.
 */
package com.bravolix.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听，把方位角交给 OnOrientationListener
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager mSensorManager;
	private OnOrientationListener mOnOrientationListener;
	/**
	 * The last azimuth passed on; it starts at 0, so a first reading under 1 degree is dropped.
	 */
	private float lastX;

	public MyOrientationListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		// 变化小于1度时不回调
		if (Math.abs(x - lastX) < 1.0) {
			return;
		}
		// Readings are compared with the last reported value, not the last reading, so slow drift
		// is reported once it adds up to a degree.
		lastX = x;
		mOnOrientationListener.onOrientationChanged(x);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
