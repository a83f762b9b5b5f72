/*
 * Connects the Baidu location client to the map on the main screen. Location fixes arrive every
 * 2000 ms through the inner listener, are kept in a static field, and are passed on to the
 * callback interface. drawNeedMarker filters the parking points in waitingDrawDatas down to those
 * inside the visible bounds and hands them to a background thread, which adds a marker for each
 * one and removes the point from that list. A second thread draws aggregate markers after waiting
 * for the parking thread to end and clearing the map. The two threads coordinate through the
 * isParkingThreadExit, isNeedParkingThreadExit and isJHThreadExit flags and a lock.
 */
package com.bravolix.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.LocServiceInterface;
import com.bravolix.activity.MainActivity;
import com.bravolix.data.JHParkingData;
import com.bravolix.data.Overlay;
import com.bravolix.data.ParkingData;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 处理GPS等相关服务
 * 
 * 
 */
public class LocService {
	/**
	 * Interval in milliseconds given to setScanSpan, so the client asks for a fix every two
	 * seconds once started.
	 */
	public static final int STANDARD_INTERVAL = 2000;

	// 创建LocationClient类
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Static, so the latest fix can be read through getMyBDLocation without an instance; it stays
	 * null until the first non-null fix arrives.
	 */
	private static BDLocation mLocation;
	private LocServiceInterface mInterface = null;

	private BaiduMap mBaiduMap;

	private MapView mMapView;
	public ArrayList<Marker> parkingMarker = new ArrayList<Marker>();
	private ArrayList<Marker> JHMarker = new ArrayList<Marker>();
	/**
	 * Points not yet drawn. initOverlay removes each point after adding its marker, so a later
	 * drawing thread skips points an earlier one already drew.
	 */
	public ArrayList<ParkingData> waitingDrawDatas = new ArrayList<ParkingData>();
	/**
	 * Set false when a parking thread starts and true when it ends; initJHOverlay spins until it
	 * reads true before clearing the map.
	 */
	public boolean isParkingThreadExit = true;// 是否标点线程已经停止
	/**
	 * Read on every loop pass of the parking thread; when true, the thread throws and stops.
	 */
	public boolean isNeedParkingThreadExit = false;// 通知线程停止
	boolean isNeedParkingMarkerClean = false;
	/**
	 * False while the aggregate thread draws; any parking thread pass that sees it false aborts.
	 */
	public boolean isJHThreadExit = true;// 是否聚合点线程已经停止
	private BitmapCache bmpCache = new BitmapCache();
	/** Held by the parking thread that draws, so a new one starts only once the last has stopped. */
	private final ReentrantLock parkingLock = new ReentrantLock();
	private MainActivity mContext;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	BitmapDescriptor weizhi_ic = BitmapDescriptorFactory.fromResource(R.drawable.weizhi_ic);
	BitmapDescriptor nulll_ic = BitmapDescriptorFactory.fromResource(R.drawable.nulll_ic);
	BitmapDescriptor green_marker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            主界面
	 * @param aInterface
	 *            定位回调接口
	 * @param mapView
	 *            地图view
	 */
	public LocService(MainActivity context, LocServiceInterface aInterface, MapView mapView) {
		mMapView = mapView;// 地图view
		mBaiduMap = mMapView.getMap();
		mInterface = aInterface; // 接口定义,定位、定向监听回调
		mContext = context;
		mLocationClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		// The options are applied here but the client does not run until startGPS calls start.
		InitLocation();
	}

	/**
	 * 初始化百度定位参数
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setLocationMode(tempMode); // 设置定位模式
		option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(STANDARD_INTERVAL); // 设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	/**
	 * 停止定位服务
	 */
	public void stopGPS() {
		mLocationClient.stop();// 停止定位
		// Raising the flag also makes a parking thread that is already running abort on its next
		// pass.
		isNeedParkingThreadExit = true;// 线程未开始时,避免其出来干扰

	}

	/**
	 * 开启定位服务
	 */
	public void startGPS() {
		mLocationClient.start();// 开始定位
		isNeedParkingThreadExit = false;// 允许标点线程运行
	}

	/**
	 * 获取当前定位信息
	 * 
	 * @return 返回当前定位信息
	 */
	public static BDLocation getMyBDLocation() {

		return mLocation;
	}

	/**
	 * 注销监听服务
	 */
	public void unRegisterLocationListener() {
		mLocationClient.unRegisterLocationListener(mMyLocationListener); // 注销监听函数
	}

	/**
	 * 中心点移至当前位置
	 */
	public void center2myLoc() {
		// Returns without moving the map until a first fix has been received.
		if (mLocation == null) {
			return;
		}
		LatLng ll = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
		MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(newMapStatus);

	}

	/**
	 * 更新地图上的定位点和精度圈
	 * 
	 * @param bd
	 * @param direction 方向
	 */
	public void updateMyOverlay(BDLocation bd, int direction) {
		// Position and accuracy radius come from the stored fix, not from bd; only the heading
		// comes from the arguments.
		if (mLocation == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder().accuracy(mLocation.getRadius()).direction(direction)
				// 按照设备方向的顺时针转动角度
				.latitude(mLocation.getLatitude()).longitude(mLocation.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);

	}

	/**
	 * 初始化覆盖物
	 */
	public void initOverlay(final ArrayList<ParkingData> parkingData) {
		// Raised before the new thread starts, so a thread still drawing aborts on its next pass
		// and releases the lock.
		isNeedParkingThreadExit = true;// 通知上次的标点线程停止
		new Thread() {
			public void run() {
				// Blocks until the previous parking thread unlocks, so only one thread draws at a
				// time; this thread then clears the flag that stopped its predecessor.
				parkingLock.lock();// 等上次的标点线程停止
				isNeedParkingThreadExit = false;// 允许本线程运行
				isParkingThreadExit = false;
				LatLng llA;
				try {
					// Walks from the last point to the first; i moves only after a point is drawn
					// or skipped, so a pause retries the same point.
					int i = parkingData.size() - 1;
					while (i >= 0) {
						if (!isJHThreadExit) {
							@SuppressWarnings("unused")
							int test = 4 / 0;// 创建一个异常,让自己崩溃
						}
						if (isNeedParkingThreadExit) {
							@SuppressWarnings("unused")
							int test = 4 / 0;// 创建一个异常,让自己崩溃
						}
						// While the main activity reports its markers are changing, the thread
						// clears that flag, waits 500 ms and retries the same index.
						if (mContext.isChangeingMarder) {

							mContext.isChangeingMarder = false;
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;// 稍后重新绘制当前点
						}
						final ParkingData Item = parkingData.get(i);
						// Points drawn by an earlier thread are no longer in waitingDrawDatas, so
						// they are skipped.
						if (!waitingDrawDatas.contains(Item)) {// 上次的标点线程已绘制
							i--;
							continue;
						}
						BitmapDescriptor bitmap = getBitmapFromView(Item);

						llA = new LatLng(Double.parseDouble(Item.lat), Double.parseDouble(Item.lng));
						// zIndex -1 keeps parking markers below aggregate markers, whose zIndex
						// starts at 0; the bundle lets updateMarker find the marker by user_id.
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(bitmap).zIndex(-1).extraInfo(ParkingData.parking2Bundle(Item));
						Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
						parkingMarker.add(marker);// 记录所有的覆盖物
						bitmap.recycle();
						// Removed as the point itself, not by the index drawNeedMarker recorded, which an
						// earlier thread's removals may have made stale.
						waitingDrawDatas.remove(Item);
						i--;
						Log.e("marker", "正在标点中...");
					}

				} catch (Exception e) {
					// Every exception lands here, including the deliberate stop and a bad lat or
					// lng string, so the unlock below is still reached.
					Log.e("marker", "线程被终止了");
					isParkingThreadExit = true;// 线程停止了的标志
				}
				isParkingThreadExit = true;// 线程停止了的标志
				Log.e("marker", "线程被停止了");
				parkingLock.unlock();
			}
		}.start();
	}

	/*
	 * 地图上聚合点
	 */
	public void initJHOverlay(final ArrayList<JHParkingData> parkingData) {
		Log.e("marker", "initJHOverlay 初始化：" + isParkingThreadExit);
		// Cleared on the calling thread before the new thread adds any markers.
		JHMarker.clear();
		new Thread() {
			public void run() {
				try {
					isJHThreadExit = false;
					while (true) {
						// Busy-waits without sleeping, raising the stop flag on each pass until
						// the parking thread reports that it has ended.
						if (isParkingThreadExit) {// 必须等待上次的线程停止了才能进行
							break;
						}
						isNeedParkingThreadExit = true;// 上次的线程未停止,发送信号停止线程
						Log.e("marker", "等待标点线程停止中...");
					}
					// Clearing removes every overlay, parking markers included, so parkingMarker
					// is emptied to match; waitingDrawDatas is left unchanged.
					mBaiduMap.clear();
					parkingMarker.clear();
					Log.e("marker", "地图清空啦...");
					for (int i = 0; i < parkingData.size(); i++) {
						Log.e("marker", "聚合点开始绘制啦...");
						final JHParkingData Item = parkingData.get(i);
						BitmapDescriptor bitmap = getJHbitmap(Item);

						LatLng llA = new LatLng(Double.parseDouble(Item.lat), Double.parseDouble(Item.lng));
						// Each aggregate marker's zIndex is its list position, so later entries
						// draw above earlier ones.
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(bitmap).zIndex(i).extraInfo(JHParkingData.parking2Bundle(Item));
						Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
						JHMarker.add(marker);// 记录所有的覆盖物
						bitmap.recycle();
					}
					isJHThreadExit = true;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					isJHThreadExit = true;// 解析失败也要结束,否则标点线程会一直退出
				}
			}
		}.start();

	}

	/*
	 * 更新覆盖物
	 */
	public void updateMarker(ParkingData item) {
		// Finds the first marker whose bundle holds the item's user_id, stores the new use value
		// in that bundle and redraws the icon; when nothing matches, no marker changes.
		for (int i = 0; i < parkingMarker.size(); i++) {
			Marker marker = parkingMarker.get(i);
			Bundle data = marker.getExtraInfo();
			String user_id = (String) data.get("user_id");
			Log.e("mark_uid", user_id);
			if (user_id.equals(item.user_id)) {
				data.putString("use", item.use);
				BitmapDescriptor fromView = getBitmapFromView(item);
				marker.setIcon(fromView);
				fromView.recycle();
				return;
			}
		}
	}

	/**
	 * 获取标点图片
	 * 
	 * @param item
	 *            覆盖物数据
	 * @return
	 */
	public BitmapDescriptor getBitmapFromView(Overlay item) {
		return getbitmap(item, false);
	}

	/*
	 * 放大之后获取图片
	 */
	public BitmapDescriptor getBigBitmapFromView(Overlay item) {
		return getbitmap(item, true);
	}

	/*
	 * 获取图片
	 */
	@SuppressLint("NewApi")
	private BitmapDescriptor getbitmap(Overlay item, boolean isBig) {
		// use is parsed as a double and truncated, so "3.7" gives 3; a non-numeric string throws
		// NumberFormatException.
		int num = (int) Double.parseDouble(item.use);
		BitmapDescriptor bitmap;
		// -1 selects the location icon and 0 the empty icon; any other count gets a green marker
		// with the number drawn on it, so 5 shows "5". isBig picks the larger drawables.
		if (-1 == num) {
			if (isBig) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.big_weizhi_ic);
			} else {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.weizhi_ic);
			}
		} else if (num == 0 || 0.0 == num) {
			if (isBig) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.big_nulll_ic);
			} else {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.nulll_ic);
			}
		} else {
			Button markerView = new Button(mContext);
			if (isBig) {
				markerView.setBackgroundResource(R.drawable.big_green_marker);
			} else {
				markerView.setBackgroundResource(R.drawable.green_marker);
			}
			markerView.setGravity(Gravity.CENTER);
			markerView.setPadding(0, 0, 0, 0);
			markerView.setText(num + "");
			markerView.setTextColor(Color.WHITE);
			// Measuring with UNSPECIFIED gives the button its natural size, and layout applies
			// that size so buildDrawingCache can render the button off-screen.
			markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
			markerView.buildDrawingCache();
			Bitmap bitmapone = markerView.getDrawingCache();
			Canvas canvas = new Canvas(bitmapone);
			markerView.draw(canvas);
			bitmap = BitmapDescriptorFactory.fromBitmap(bitmapone);

		}
		return bitmap;

	}

	/*
	 * 聚合点数字
	 */
	private BitmapDescriptor getJHbitmap(Overlay item) {
		// Uses the same rendering as the numbered branch of getbitmap, but always on the aggregate
		// background, so -1 or 0 is drawn as text, for example "-1".
		int num = (int) Double.parseDouble(item.use);
		BitmapDescriptor bitmap;
		Button markerView = new Button(mContext);

		markerView.setBackgroundResource(R.drawable.ju_he);

		markerView.setGravity(Gravity.CENTER);
		markerView.setPadding(0, 0, 0, 0);
		markerView.setText(num + "");
		markerView.setTextColor(Color.WHITE);
		markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		markerView.buildDrawingCache();
		Bitmap bitmapone = markerView.getDrawingCache();
		Canvas canvas = new Canvas(bitmapone);
		markerView.draw(canvas);
		bitmap = BitmapDescriptorFactory.fromBitmap(bitmapone);
		return bitmap;

	}

	/**
	 * 返回需要绘制的标注点
	 * 
	 * @return ArrayList<ParkingData> 需要绘制的标注点
	 */
	public ArrayList<ParkingData> drawNeedMarker() {
		// The visible bounds come from the map's current status.
		MapStatus mapStatus = mBaiduMap.getMapStatus();
		LatLngBounds bound = mapStatus.bound;
		LatLng northeast = bound.northeast;
		LatLng southwest = bound.southwest;
		ArrayList<ParkingData> result = new ArrayList<ParkingData>();
		for (int i = 0; i < waitingDrawDatas.size(); i++) {
			ParkingData parkingData = waitingDrawDatas.get(i);
			if (parkingData != null) {
				// Records the point's index in this list.
				parkingData.tag = i;// 本次点在所属数据数组中的位置
				double lat = Double.parseDouble(parkingData.lat);
				double lng = Double.parseDouble(parkingData.lng);
				// The comparisons are strict, so a point exactly on an edge is excluded; with a
				// southwest latitude of 30 and a northeast latitude of 31, a latitude of 30.5
				// passes and 31 does not.
				if (lat > southwest.latitude && lat < northeast.latitude && lng > southwest.longitude && lng < northeast.longitude) {
					result.add(parkingData);
				}
			}
		}
		// Drawing starts in the background and the list is returned at once, before any marker has
		// been added.
		initOverlay(result);
		return result;
	}

	/**
	 * 隐藏或显示聚合标点
	 */
	public void setJHMarkerVisible(final boolean isVisible) {
		new Thread() {
			public void run() {
				// Iterates over a snapshot, so markers added to the list during the loop do not
				// affect it.
				for (Marker item : new ArrayList<Marker>(JHMarker)) {
					item.setVisible(isVisible);
				}
			}
		}.start();

	}

	/**
	 * 隐藏或显示标点
	 */
	public void setParkingMarkerVisible(final boolean isVisible) {
		new Thread() {
			public void run() {
				for (Marker item : new ArrayList<Marker>(parkingMarker)) {
					item.setVisible(isVisible);

				}
			}
		}.start();

	}

	// 地图放大
	public void zoomUp() {
		MapStatus ms = mBaiduMap.getMapStatus();
		// Animates one zoom level up from the current level; zoomDown does the same with minus
		// one.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(ms.zoom + 1).build();
		MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(newMapStatus);
	}

	// 地图缩小
	public void zoomDown() {
		MapStatus ms = mBaiduMap.getMapStatus();
		MapStatus mMapStatus = new MapStatus.Builder().zoom(ms.zoom - 1).build();
		MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(newMapStatus);
	}

	/**
	 * 位置接收器
	 * 
	 * @category 实现BDLocationListener接口
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so mLocation keeps the previous fix and the interface is not
			// called.
			if (location != null) {
				mLocation = location;
				mInterface.updateMsg(location);// 将定位信息回调给接口
			}
		}

	}

}
