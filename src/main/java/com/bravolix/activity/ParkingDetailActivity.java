/*
 * Shows one parking lot's details from the ParkingData passed in the launch intent, and starts
 * Baidu navigation to it. onCreate must call initData before setView, because setView reads the
 * item and its fields without null checks. The start and end coordinates come from the same intent
 * and default to 0, and any coordinate equal to 0 blocks navigation with a toast. When navigation
 * is launched, the SDK hands back a config bundle that is forwarded to BNavigatorActivity.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.navisdk.BaiduNaviManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velriro.bravolix.R;
import com.bravolix.data.ParkingData;
import com.bravolix.utils.LocService;
import com.bravolix.widget.DrawableCenterTextView;

public class ParkingDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title_text, tv_parking_name, tv_total_parking_num,
			tv_remaining_parking_num, tv_parking_address,
			tv_parking_ruler;
	
	private ImageView iv_parking_pic, iv_back_image;
	
	private DrawableCenterTextView btn_goto;
	
	private double strLat,strLng,endLat,endLng;
	
	private ParkingData item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_details);
		initData();
		initView();
		setView();
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra yields 0, which gotoNavi later treats as an unknown coordinate.
			strLat = intent.getDoubleExtra("strLat", 0);
			strLng = intent.getDoubleExtra("strLng", 0);
			endLat = intent.getDoubleExtra("endLat", 0);
			endLng = intent.getDoubleExtra("endLng", 0);
			// setView needs this item and its title, total and use strings non-null.
			item = (ParkingData) intent.getSerializableExtra("parking_data");
		}
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("车位详情");
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		iv_parking_pic = (ImageView) findViewById(R.id.iv_parking_pic);
		tv_parking_name = (TextView) findViewById(R.id.tv_parking_name);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_total_parking_num = (TextView) findViewById(R.id.tv_total_parking_num);
		tv_remaining_parking_num = (TextView) findViewById(R.id.tv_remaining_parking_num);
		tv_parking_address = (TextView) findViewById(R.id.tv_parking_address);
		tv_parking_ruler = (TextView) findViewById(R.id.tv_parking_ruler);
		btn_goto = (DrawableCenterTextView) findViewById(R.id.btn_goto);
		btn_goto.setOnClickListener(this);
	}
	
	private void setView(){
		tv_parking_name.setText(item.title);
		String total = item.total;
		// Counts use "-1" after trimming for an unknown value, shown as 未知. For example, " -1 "
		// shows 未知 and "12" shows 12.
		if(total.trim().equals("-1")){
			tv_total_parking_num.setText("未知");
		}else{
			tv_total_parking_num.setText(total);
		}
		String use = item.use;
		if(use.trim().equals("-1")){
			tv_remaining_parking_num.setText("未知");
		}else{
			tv_remaining_parking_num.setText(use);
		}
		tv_parking_address.setText(item.address);
		tv_parking_ruler.setText(item.stitle);
		String images = item.images;
		// The image string is handed to the shared ImageLoader, which loads it into the view
		// asynchronously; no image is requested when it is null.
		if(images!=null){
			ImageLoader.getInstance().displayImage(images, iv_parking_pic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.btn_goto:
			gotoNavi();
			break;

		default:
			break;
		}
	}
	
	private void gotoNavi(){
		// All four coordinates must be non-zero. For example, endLat left at the default 0 shows
		// the 获取经纬度失败 toast instead of navigating.
		if(strLat!=0&&strLng!=0&&endLat!=0&&endLng!=0){
			// The current location is used only for its street name, passed as the start label
			// next to the intent's start coordinates.
			BDLocation myselfLoc = LocService.getMyBDLocation();
			BaiduNaviManager.getInstance().launchNavigator(this, strLat, strLng,
					myselfLoc.getStreet(), endLat, endLng,
					item.title,
					2, true,
					1,
					new BaiduNaviManager.OnStartNavigationListener() {
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							// The navigation SDK calls this with its config bundle, which is
							// copied unchanged into the intent for BNavigatorActivity.
							Intent intent = new Intent(
									ParkingDetailActivity.this,
									BNavigatorActivity.class);
							intent.putExtras(configParams);
							startActivity(intent);
						}
						@Override
						public void onJumpToDownloader() {
						}
					});
		}else{
			Toast.makeText(getApplicationContext(), "获取经纬度失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
