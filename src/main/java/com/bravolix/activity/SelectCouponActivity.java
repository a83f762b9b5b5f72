/*
 * Lets the user pick at most one coupon from the server's list for the logged-in user and returns
 * it to the caller. onCreate first reads any coupon already chosen from the intent, then builds
 * the list and posts the request. The response is appended to mDiscountData, the row whose id
 * matches the earlier choice is flagged, and the handler refreshes the adapter. Taps toggle the
 * flags in place and track the choice in CurrentCouponItem, which the "use" text sends back as the
 * result.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.Adapter.SelectCouponAdapter;
import com.bravolix.data.CouponItem;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back_image;

	private TextView tv_title_text;

	private TextView tv_right;

	private LinearLayout empty_layout;

	private ListView lv_coupon;

	private SelectCouponAdapter adapter;

	/**
	 * Coupon to return. It starts as the one passed in, then follows taps, and is null when
	 * nothing is selected.
	 */
	private CouponItem CurrentCouponItem;

	/**
	 * List given to the adapter in initView. Only the network response fills it and rows are
	 * changed in place, so the adapter must be notified after each change.
	 */
	private List<CouponItem> mDiscountData = new ArrayList<CouponItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_coupon);
		// Runs before the request so that CurrentCouponItem is set by the time initCouponList
		// marks the matching row.
		initData();
		initView();
		sendDisplayAddrListRequest();
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("选择红包");

		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("使用");
		tv_right.setOnClickListener(this);

		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		lv_coupon.setSelector(new ColorDrawable(0));
		adapter = new SelectCouponAdapter(this, mDiscountData);
		lv_coupon.setAdapter(adapter);
		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long position) {
				// The row id argument, not arg2, is cast and used as the index into mDiscountData.
				setSelectedItem((int) position);

			}

			// Tapping the selected row clears it, and tapping another row moves the selection
			// there. Example: with rows 0 to 2 and row 1 selected, tapping row 2 sets row 1 false,
			// row 2 true and CurrentCouponItem to row 2.
			private void setSelectedItem(int position) {
				for (int i = 0; i < mDiscountData.size(); i++) {
					CouponItem discountItem = mDiscountData.get(i);
					if (i == position) {
						if (discountItem.isSelect) {
							discountItem.isSelect = false;
							CurrentCouponItem = null;
						} else {
							discountItem.isSelect = true;
							CurrentCouponItem = discountItem;
						}
					} else {
						discountItem.isSelect = false;
					}
					mDiscountData.set(i, discountItem);
					// Sent once per row inside the loop; each message refreshes the adapter and
					// hides the empty view.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			CurrentCouponItem = (CouponItem) intent.getSerializableExtra("selectedCoupon");
		}
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.tv_right:
			Intent data = new Intent();
			// Result code 0 with the "coupon" extra, which is null when the user cleared the
			// selection.
			data.putExtra("coupon", CurrentCouponItem);
			setResult(0, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化用户优惠券列表
	 */
	private void sendDisplayAddrListRequest() {
		startProgressDialog("加载中，请稍后...");
		String serviceName = "http://op.parking.example/interface/app/index.php?m=Api&c=User&a=duserred";
		RequestParams params = new RequestParams();
		params.put("format", "json");
		params.put("uid", MyApplication.userData.id);

		RequestParams params1 = new RequestParams();
		// The plain parameters are encrypted into one token with spaces stripped, and only that
		// token is posted.
		String token = DES3Utils.DESEncryption(params.toString()).replaceAll(
				" ", "");
		params1.add("token", token);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(serviceName, params1,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						stopProgressDialog();
						ArrayList<CouponItem> dataList = ParserJSON
								.getCouponList(content);
						// A null or empty list shows the empty view; the progress dialog was
						// already closed above.
						if (dataList != null && dataList.size() != 0) {
							mDiscountData.addAll(dataList);
							initCouponList(mDiscountData);
							handler.sendEmptyMessage(0);
						} else {
							empty_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						stopProgressDialog();
					}
				});
	}

	protected void initCouponList(List<CouponItem> mDiscountData2) {
		if(CurrentCouponItem != null){
			for (CouponItem couponItem : mDiscountData2) {
				// Matches by id rather than by reference, since the coupon from the intent is not
				// one of the rows parsed from this response.
				if(CurrentCouponItem.id.equals(couponItem.id)){
					couponItem.isSelect = true;
				}
			}
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so adapter updates run there. Every message,
	 * whatever its what value, triggers the same refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			empty_layout.setVisibility(View.INVISIBLE);
		};
	};

}
