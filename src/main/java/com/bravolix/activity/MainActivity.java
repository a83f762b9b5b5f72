/*
 * Shows a Baidu map centred on the user's position and fetches nearby parking spots from a server.
 * Individual parking markers and a coarser JH overlay are swapped as the zoom level crosses 13.1.
 * onCreate sets up the map at zoom 15 and starts LocService GPS. The first location fix
 * (updateMsg) or a search result (onActivityResult) triggers sendGetDataFormDB, whose asynchronous
 * reply is posted to mHandler; the handler stores the lists and hands parkingDatas to LocService's
 * waitingDrawDatas for drawing. Each finished map move runs updateMapState. Marker taps fill the
 * info bar, whose views carry the tapped ParkingData as tags for navigation and details, and
 * pushed broadcasts patch availability counts in markers and in the local list.
 */
package com.bravolix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.LocServiceInterface;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.commen.UpdateManager;
import com.bravolix.data.JHParkingData;
import com.bravolix.data.ParkingData;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.LocService;
import com.bravolix.utils.MyOrientationListener;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LocServiceInterface,View.OnClickListener{

	private ImageButton btn_myloaction_main,btn_zoom_down,btn_zoom_up;
	private LocService mLocService;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker currentMarker;
	/**
	 * Replaced as a whole by each successful server reply. Entries are edited in place by
	 * updateParkingBecauseChange, and the list is copied into waitingDrawDatas when markers are
	 * rebuilt.
	 */
	private ArrayList<ParkingData> parkingDatas = new ArrayList<ParkingData>();
	private ArrayList<JHParkingData> JHParkingDatas = new ArrayList<JHParkingData>();
	/**
	 * Stays true until the first location fix or the first search result arrives, so the initial
	 * centring and data request happen only once.
	 */
	boolean isNeedLoc=true;
	ImageView iv_center;
	private LinearLayout layout_search;
	private RelativeLayout layout_goto;
	private TextView nameText,detailsText,tv_parking_num;
	private MyOrientationListener myOrientationListener;
	private int mXDirection;
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_directing_indicator);//fromResource（.png图片）
	private MyLocationConfiguration.LocationMode mCurrentMode=MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * Zoom level recorded at the last updateMapState transition and compared with the new zoom to
	 * detect a crossing of first_JH_level. It is set to 15 on the first fix (matching the initial
	 * zoom) and to 17 after a search.
	 */
	private float currentZoon;
	private ImageView iv_back_image,comehearImgView;
	private UpdateManager updateManager;
	public ImageView iv_has_new_version;//有更新
	LatLng startLng;
	LatLng searchLatLng;
	LatLng finishLng;
	/**
	 * Zoom threshold: at or below 13.1 the JH overlay is drawn, above it the individual parking
	 * markers.
	 */
	private static float first_JH_level = 13.1f;// 精华模式的层级 
	private ProgressBar pb;
	public TextView tv_pb;
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// what 0 means the reply could not be parsed. what 1 carries a list of [status string,
			// message string, parking list, optional JH list].
			switch (msg.what) {
			
			case 0:
				pb.setVisibility(View.INVISIBLE);
				tv_pb.setVisibility(View.INVISIBLE);
				// Leaving this true lets the next sendGetDataFormDB call send the request again.
				needReuestAgain = true;
				Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				pb.setVisibility(View.INVISIBLE);
				tv_pb.setVisibility(View.INVISIBLE);
				// Once false, later sendGetDataFormDB calls build parameters but send nothing.
				needReuestAgain = false;
				@SuppressWarnings("unchecked")
				ArrayList<Object> result = (ArrayList<Object>) msg.obj;
				String status = (String) result.get(0);
				String contentStr = (String) result.get(1);
				// Status "1" means success; any other status shows contentStr as the server's
				// message.
				if (status.equals("1")) {
					@SuppressWarnings("unchecked")
					ArrayList<ParkingData> poiArrya =(ArrayList<ParkingData>) result.get(2);//获取到的共享停车位列表
					// A null parking list keeps the previous parkingDatas and markers unchanged.
					if (poiArrya != null) {
						parkingDatas = poiArrya;
						mLocService.waitingDrawDatas.clear();
						mLocService.waitingDrawDatas.addAll(parkingDatas);
						mLocService.drawNeedMarker();	
					}
					//解析精华模式数据
					if (result.size() >= 4) {
						@SuppressWarnings("unchecked")
						ArrayList<JHParkingData> JHPoiArrya = (ArrayList<JHParkingData>) result.get(3);
						JHParkingDatas = JHPoiArrya;
					}
				}else {
					Toast.makeText(MainActivity.this, contentStr, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Returns null when external storage is not mounted; the result is passed straight to the
	 * navigation engine init.
	 */
	private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.green_marker);
	//定位图标
	BitmapDescriptor localbd = BitmapDescriptorFactory
			.fromResource(R.drawable.location_arrows);
	
	public BitmapDescriptor weizhi_ic = BitmapDescriptorFactory
			.fromResource(R.drawable.weizhi_ic);
	public BitmapDescriptor nulll_ic = BitmapDescriptorFactory
			.fromResource(R.drawable.nulll_ic);
	public BitmapDescriptor green_marker = BitmapDescriptorFactory
			.fromResource(R.drawable.green_marker);
	
	private boolean mIsEngineInitSuccess = false;
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
			//导航初始化是异步的，需要一小段时间，以这个标志来识别引擎是否初始化成功，为true时候才能发起导航。
			mIsEngineInitSuccess = true;
		}
		@Override
		public void engineInitStart() {
		}
		@Override
		public void engineInitFail() {
		}
	};
	/**
	 * Set true by map touches, map clicks and POI clicks, and at the start of marker handling; set
	 * back to false at the end of marker handling.
	 */
	public boolean isChangeingMarder = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		// The initial zoom of 15 is applied before reading the map status, so startLng is the
		// initial map target.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15f);
		mBaiduMap.setMapStatus(msu);
		MapStatus mapStatus = mBaiduMap.getMapStatus();
		startLng = mapStatus.target;
		
		initView();

		mBaiduMap.setMyLocationEnabled(true);
		//定位图标加载 bitmap类型
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration
				(mCurrentMode, true, mCurrentMarker));//传入
		mLocService = new LocService(this, this, mMapView);
		mLocService.startGPS();

		initOritationListener();
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

		/***
		 * 设置marker点击事件监听 
		 */
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			public boolean onMarkerClick(Marker marker) {
				isChangeingMarder= true;//清除标记
				
				//获取标记里面的所包含的信息
				Bundle bundle = marker.getExtraInfo();
				String type = (String) bundle.get("type");
				// The marker's extra bundle "type" tells the two kinds apart: "0" is a single
				// parking marker, "1" is a JH marker.
				if (type.equals("0")) {
					ParkingData parkingData =ParkingData.Bundle2parking(bundle);
	    			//获取点中标识物的大图标View
	    			BitmapDescriptor choseBitmap = mLocService.getBigBitmapFromView(parkingData);
	    			//修改点击以后的icon
	    			marker.setIcon(choseBitmap);
	    			marker.setToTop();
	    			// currentMarker tracks the enlarged marker. For example, tap A and then B: B
	    			// gets the big icon and A is restored to the small one. Tapping A again while
	    			// it is current skips the restore.
	    			if(currentMarker != null && currentMarker != marker){
	    				Bundle extraInfo = currentMarker.getExtraInfo();//获取标志位
		    			ParkingData parkingData2 = ParkingData.Bundle2parking(extraInfo);//获取标志位对象的信息
		    			BitmapDescriptor bitmapFromView = mLocService.getBitmapFromView(parkingData2);
		    			currentMarker.setIcon(bitmapFromView);
	    			}
					currentMarker = marker;
					
	    			int visibile = layout_goto.getVisibility();
					if (visibile==View.GONE) {
						layout_goto.setVisibility(View.VISIBLE);	
					}
					nameText.setText(parkingData.title);
					// A use value of "-1" is shown as unknown; otherwise the count is shown with a
					// unit suffix, for example "3个".
					if (parkingData.use.trim().equals("-1")) {
						tv_parking_num.setText("未知");
					}else {
						tv_parking_num.setText(parkingData.use + "个");
					}
					// The click handlers receive only the view, so gotoNavi and gotoParkingDetail
					// read the ParkingData back from these tags.
					comehearImgView.setTag(parkingData);
					detailsText.setTag(parkingData);
				}else if (type.equals("1")) {
					// Tapping a JH marker animates to zoom 14 around its point. Because 14 is
					// above 13.1, the finished animation lets updateMapState switch back to
					// parking markers when currentZoon was at or below the threshold.
					JHParkingData parkingData =JHParkingData.Bundle2parking(bundle);
					
					final double lat = Double.parseDouble(parkingData.lat);
					final double lng = Double.parseDouble(parkingData.lng);
					LatLng ll = new LatLng(lat, lng);
					MapStatus mMapStatus = new MapStatus.Builder().target(ll)
					.zoom(14)//缩放级别
					.build();
			          
					MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.animateMapStatus(newMapStatus);
			    					
				}
				
    			
				isChangeingMarder = false;//消除对改变图标得监听
				
				// Returning true consumes the tap, so the map does not process it further.
				return true;
			}
		});
		
		//地图手势改变监听
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				//清除对marker改变得监听
				isChangeingMarder = true;//清除标记改变的操作
			}
		});
		//添加地图单击
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				isChangeingMarder= true;//清除标记
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				//清除对marker 得监听
				isChangeingMarder = true;
			}
		});

		// Engine init is asynchronous; mNaviEngineInitListener records success.
		BaiduNaviManager.getInstance().initEngine(this,getSdcardDir(),mNaviEngineInitListener,null);

		// onDestroy unregisters mMessageReceiver unconditionally, so registration has to happen
		// here in onCreate.
		registerMessageReceiver();  // used for receive msg
	}

	private void initView() {
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		layout_search.setOnClickListener(this);
		layout_goto = (RelativeLayout) findViewById(R.id.layout_goto);
		nameText = (TextView) findViewById(R.id.nameText);
		tv_parking_num = (TextView) findViewById(R.id.tv_parking_num);
		detailsText = (TextView) findViewById(R.id.detailsText);
		detailsText.setOnClickListener(this);
		comehearImgView = (ImageView) findViewById(R.id.comehearImgView);
		comehearImgView.setOnClickListener(this);
		btn_myloaction_main = (ImageButton) findViewById(R.id.btn_myloaction_main);
		btn_myloaction_main.setOnClickListener(this);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		iv_has_new_version = (ImageView) findViewById(R.id.iv_has_new_version);
		pb = (ProgressBar) findViewById(R.id.pb);
		btn_zoom_down = (ImageButton) findViewById(R.id.btn_zoom_down);
		btn_zoom_up = (ImageButton) findViewById(R.id.btn_zoom_up);
		btn_zoom_up.setOnClickListener(this);
		btn_zoom_down.setOnClickListener(this);
		tv_pb = (TextView) findViewById(R.id.tv_pb);
	}
	
	/**
	 * 地图的方向监听
	 */
	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
		.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				// The heading is truncated to whole degrees and passed with the last known
				// location to redraw the own-location overlay.
				mXDirection = (int) x;
				BDLocation myselfLoc = LocService.getMyBDLocation();
				// 构造定位数据
				mLocService.updateMyOverlay(myselfLoc, mXDirection);
			}
		});
		myOrientationListener.start();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// The parking info bar is hidden whenever the activity leaves the foreground.
		if (layout_goto.getVisibility()==View.VISIBLE) {
			layout_goto.setVisibility(View.GONE);
		}
		// Static flag: true only between onResume and onPause of this activity.
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Static application flag, so the update check runs once per process rather than on every
		// resume.
		if(MyApplication.isFirstEntryApp) {
			//首次进入时进行版本检测
			updateManager = UpdateManager.getUpdateManager(MainActivity.this);
			updateManager.onGetUpdateInfo();
		    MyApplication.isFirstEntryApp = false;
		}
		isForeground = true;
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mLocService.stopGPS();
		super.onDestroy();
		
		if (myOrientationListener != null) {
			myOrientationListener.stop();
		}
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void updateMsg(BDLocation location) {
		// Only the first non-null fix centres the map, resets currentZoon to 15 and requests data
		// around the fix. Every call, including one with a null location, refreshes the
		// own-location overlay with heading 0.
		if(location != null && isNeedLoc){
			isNeedLoc = false;
			mLocService.center2myLoc();
			currentZoon = 15;
			sendGetDataFormDB(location.getLatitude(), location.getLongitude());
		}
		mLocService.updateMyOverlay(location, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:/** 个人主页*/
			UIHelper.showUserCenterAcitvity(MainActivity.this);
			break;
		case R.id.layout_search:/** 搜索*/
			Intent intent = new Intent(MainActivity.this,PoiSearchActivity.class);
			startActivityForResult(intent, 0);
			break;	
		case R.id.btn_myloaction_main:/** 自己位置*/
			mLocService.center2myLoc();
			break;
		case R.id.btn_zoom_up:/** 放大*/
			mLocService.zoomUp();
			break;
		case R.id.btn_zoom_down:/** 缩小*/
			mLocService.zoomDown();
			break;
		case R.id.comehearImgView:/** 去这里简明*/
			gotoNavi(v);
			break;
		case R.id.detailsText:/** 点击平布进入详情*/
			gotoParkingDetail(v);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a returned Intent nothing changes.
		if (data != null) {
			// Makes the next onMapStatusChangeFinish keep the centre pin visible on the searched
			// spot.
			isFromSearch = true;
			// The request radius comes from the map's current bounds, computed before the
			// animation to zoom 17. Clearing isNeedLoc afterwards stops a later location fix from
			// recentring or requesting again.
			if (isNeedLoc) {// 首次定位前从搜索返回：在所选地点请求停车位
				sendGetDataFormDB(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
			}
			isNeedLoc = false;
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			searchLatLng = new LatLng(lat, lng);
			MapStatus mMapStatus = new MapStatus.Builder().target(searchLatLng)
		        .zoom(17)//缩放级别
		        .build();
		          
			MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(newMapStatus);
			// Recording 17 makes the next updateMapState see both zooms above 13.1 and simply
			// redraw markers.
			currentZoon = 17;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 跳至停车场详情页面 ParkingDetailActivity
	 * @param view 装载停车位参数的信息
	 */
	private void gotoParkingDetail(View view) {
		// Depends on the tag set by a type "0" marker tap; the lat and lng strings are parsed to
		// doubles for the detail page.
		ParkingData parkingData = (ParkingData) view.getTag();
		BDLocation myselfLoc = LocService.getMyBDLocation();
		
		Intent intent = new Intent(MainActivity.this,ParkingDetailActivity.class);
		intent.putExtra("strLat", myselfLoc.getLatitude());
		intent.putExtra("strLng", myselfLoc.getLongitude());
		intent.putExtra("endLat", Double.parseDouble(parkingData.lat));
		intent.putExtra("endLng", Double.parseDouble(parkingData.lng));
		intent.putExtra("parking_data", parkingData);
		startActivity(intent);
	}
	/**
	 * 启动GPS导航
	 * @param view 装载地点信息的标签
	 */
	private void gotoNavi(View view){
		ParkingData parkingData = (ParkingData) view.getTag();
		BDLocation myselfLoc = LocService.getMyBDLocation();
		// Route runs from the last known own location and street to the tagged parking spot. The
		// listener opens BNavigatorActivity with the configuration bundle the navigator supplies.
		BaiduNaviManager.getInstance().launchNavigator(MainActivity.this, 
				myselfLoc.getLatitude(),
				myselfLoc.getLongitude(), 
				myselfLoc.getStreet(), 
				Double.parseDouble(parkingData.lat), 
				Double.parseDouble(parkingData.lng), 
				parkingData.title, 
				2,
				true,
				1, 
				new BaiduNaviManager.OnStartNavigationListener() {
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(MainActivity.this, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}
					public void onJumpToDownloader() {
					}
				}
				);
	}
	private MessageReceiver mMessageReceiver;
	
	/**
	 * 为接收自定义消息进行注册
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects delivery order of ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);//广播接受顺序
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// The extras string is expected to be the JSON handled by setCostomMsg.
				String extras = intent.getStringExtra(KEY_EXTRAS);
				setCostomMsg(extras);
			}
		}
	}
	
	/**
	 * 处理自定义消息，消息为含 type、use、user_id 字段的JSON
	 * @param msg 消息内容
	 */
	private void setCostomMsg(String msg){
		JSONObject jsonObjectTemp;
		try {
			// A missing key or malformed text throws JSONException, which is caught and printed,
			// so nothing is updated. Example: {"type":"0","use":"3","user_id":"12"} shows a toast,
			// then updates the marker and the list entry for id 12.
			jsonObjectTemp = new JSONObject(msg);
			String type = jsonObjectTemp.getString("type");//类型 type为0代表停车场改变
			String use = jsonObjectTemp.getString("use");//改变数
			String user_id = jsonObjectTemp.getString("user_id");//停车场ＩＤ
			if (type.equals("0")) {
				final ParkingData parkingData = new ParkingData();
				parkingData.user_id = user_id;
				parkingData.use = use;
				Toast.makeText(MainActivity.this, "更新停车场消息: uid:" + user_id + ", 目前可用车位："+use , Toast.LENGTH_LONG).show();
				// The marker update and list patch run on a new background thread.
				new Thread(){
					@Override
					public void run() {
						mLocService.updateMarker(parkingData);
						updateParkingBecauseChange(parkingData);
					}
				}.start();
			}else {
				Toast.makeText(MainActivity.this, "未收到信息", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 因为停车场的属性变化 ，更新存储在客户端本地的属性信息
	 * @param target 需更新的目标停车信息
	 */
	private void updateParkingBecauseChange(ParkingData target){
		// Linear search by trimmed user_id; only the first match is changed, and its use value is
		// overwritten, not added to.
		for (int i = 0; i < parkingDatas.size(); i++) {
			ParkingData parkingData = parkingDatas.get(i);
			String user_id = parkingData.user_id.trim();
			if(user_id.equals(target.user_id.trim())){
				parkingData.use = target.use;//修 改 停 车 信 息
				Log.e("marker", "哈哈，找到啦");
				break;
			}
		}
	}

	boolean isFromSearch;//标志是否是从搜索页面跳转而来
	private boolean needReuestAgain = true;
	/**
	 * 请求停车位
	 * @param strLat
	 * @param strLng
	 */
	private void sendGetDataFormDB(double strLat, double strLng){
		MapStatus mapStatus2 = mBaiduMap.getMapStatus();
		LatLngBounds bound = mapStatus2.bound;
		LatLng northeast = bound.northeast;
		LatLng southwest = bound.southwest;
		//获取屏幕经纬度 的范围 计算范围半径
		double distance = DistanceUtil.getDistance(northeast, southwest);
		double radius = distance / 2;
		
		String url = "http://op.parking.example/interface/kuaiting/index.php?m=Api&c=Index&a=dlocmap";
		RequestParams params =new RequestParams();
		params.put("radius", radius + "");
		params.put("lng",strLng + "");
		params.put("lat", strLat+ ""); 
		RequestParams params1 =new RequestParams();
		// The plain parameters are serialised with toString, encrypted by DES3Utils and stripped
		// of spaces. Only this single token field is posted.
		String token = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token",token);

		// Starts true, becomes false after a parsed reply and true again after a parse failure.
		if (needReuestAgain) {
			pb.setVisibility(View.VISIBLE);
			tv_pb.setVisibility(View.VISIBLE);
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post(url, params1, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					//解析返回的信息
					ArrayList<Object> resultcode = ParserJSON.getParkingList(response);
					// A null from the parser is reported as what 0; otherwise the whole result
					// list travels in msg.obj.
					if (resultcode == null){
						mHandler.sendEmptyMessage(0);
					}else {
						Message msg = mHandler.obtainMessage();
						msg.what=1;
						msg.obj = resultcode;
						mHandler.sendMessage(msg);
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					pb.setVisibility(View.INVISIBLE);
					tv_pb.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * 刷新时当层级变化,进行停车位和精华之间的变换; 
	 * 缩小到精华层级以下时显示精华图标,
	 * 反之,从精华转到普通;重新刷一次,重建停车位标记; 
	 */
	private void updateMapState() {
		MapStatus ms = mBaiduMap.getMapStatus();
		Log.e("marker", "当前zoom:"+ms.zoom);
		//1.前后均在精华层级之上
		if (currentZoon > first_JH_level && ms.zoom > first_JH_level) {
			//普通情况
			currentZoon = ms.zoom;
			mLocService.drawNeedMarker();
			
		}else if (currentZoon < first_JH_level && ms.zoom < first_JH_level) {
			//该情况下 不做任何处理
			currentZoon = ms.zoom;
			
		} else if (currentZoon <= first_JH_level && ms.zoom > first_JH_level) {
			//2.从小 -> 大
			/**
			 * 如果以前保存过精华数据  就清除后重新绘制；否则直接绘制
			 */
			if (JHParkingDatas == null || JHParkingDatas.size() == 0) {
				mLocService.drawNeedMarker();
			}else {
				//清除地图及 waitingDrawDatas \ parkingMarker 的内容后重新绘制停车位标记
				currentZoon = ms.zoom;
				// Rebuild: the map and LocService's pending and drawn marker lists are reset, then
				// refilled from parkingDatas before drawing.
				mBaiduMap.clear();
				mLocService.waitingDrawDatas = null;
				mLocService.waitingDrawDatas = new ArrayList<ParkingData>();
				mLocService.parkingMarker = null;
				mLocService.parkingMarker = new ArrayList<>();
				mLocService.waitingDrawDatas.addAll(parkingDatas);
				mLocService.drawNeedMarker();
			}
			
		} else if (currentZoon >= first_JH_level && ms.zoom <= first_JH_level) {
			//3.缩小到精华层级：有精华数据时绘制精华标记
			currentZoon = ms.zoom;
			if (JHParkingDatas != null && JHParkingDatas.size() != 0) {
				mLocService.initJHOverlay(JHParkingDatas);
			}else {
				mLocService.drawNeedMarker();
			}
		} 
	}
	/**
	 * 状态监听
	 */
	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			//当地图状态开始改变时,显示屏幕中心标记
			startLng = mapStatus.target;
			iv_center.setVisibility(View.VISIBLE);
		}
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			//当地图状态改变结束时,隐藏屏幕中心标记（从搜索跳转而来时除外）
			if (isFromSearch) {
				isFromSearch = false;
			}else {
				iv_center.setVisibility(View.INVISIBLE);
			}
			// Any finished map move, including the animation started by a JH marker tap, closes
			// the info bar.
			if (layout_goto.getVisibility() == View.VISIBLE) {
				//隐藏停车场信息栏
				layout_goto.setVisibility(View.GONE);
			}
			updateMapState();
			
		}
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			//不需要操作
		}
	};

	private long exitTime = 0;

	/**
	 * 两秒内连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press records the time. A second press within 2000 ms, for example 1500 ms
			// later, finishes the activity, notifies MobclickAgent and ends the process with
			// System.exit.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected static final String TAG = "MainActivity";
	/**
	 * Static, so other classes can check it without holding a reference to this activity.
	 */
	public static boolean isForeground = false;
}
