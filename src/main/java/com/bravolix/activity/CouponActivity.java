/*
 * Lists the user's parking red packets and lets one be marked as selected. onCreate builds the
 * list and adapter first, then posts the encrypted user id. The success callback appends the
 * parsed CouponItem entries to mDiscountData, the list shared with CouponAdapter, and messages
 * handler, which refreshes the adapter and hides the empty view. An empty or null result shows the
 * empty view instead. Tapping a row toggles that entry, clears every other entry, and refreshes
 * through the same handler.
 */
package com.bravolix.activity;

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
import com.bravolix.Adapter.CouponAdapter;
import com.bravolix.data.CouponItem;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The same list object is handed to CouponAdapter, so it must be changed in place (addAll,
	 * set) rather than replaced, or the adapter will not see the data.
	 */
	private List<CouponItem> mDiscountData = new ArrayList<CouponItem>();
	private CouponAdapter adapter;
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private LinearLayout empty_layout;
	private ListView lv_coupon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initData();
		initView();
		// Sent after initView so that adapter and empty_layout already exist when the callback or
		// the handler uses them.
		sendDisplayAddrListRequest();
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("停车红包");
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);

		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		// Colour 0 is fully transparent, so rows show no pressed or selected highlight.
		lv_coupon.setSelector(new ColorDrawable(0));

		adapter = new CouponAdapter(this, mDiscountData);
		lv_coupon.setAdapter(adapter);
		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id is used as the list index, so this relies on the adapter's ids
				// matching positions.
				int pos = (int) arg3;
				setSelectedItem(pos);
			}

			// At most one entry stays selected. With entries 0, 1 and 2 and entry 1 selected,
			// tapping 1 clears them all, while tapping 2 leaves only 2 selected.
			private void setSelectedItem(int pos) {
				for (int i = 0; i < mDiscountData.size(); i++) {
					CouponItem discountItem = mDiscountData.get(i);
					if (i == pos) {
						if (discountItem.isSelect) {
							discountItem.isSelect = false;
						} else
							discountItem.isSelect = true;
					} else {
						discountItem.isSelect = false;
					}
					mDiscountData.set(i, discountItem);
					// Sent inside the loop, so one refresh message is queued for each entry.
					handler.sendEmptyMessage(0);// 更新视图
				}
			}
		});
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 发送获取停车红包列表的请求
	 */
	private void sendDisplayAddrListRequest() {
		startProgressDialog("请稍后。。。");
		String url = "http://op.parkapp.example/interface/parkapp/index.php?m=Api&c=User&a=duserred";
		RequestParams params = new RequestParams();
		params.put("format", "json");
		params.put("uid", MyApplication.userData.id);
		RequestParams tokenParams = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		tokenParams.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, tokenParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						stopProgressDialog();
						ArrayList<CouponItem> dataList = ParserJSON.getCouponList(content);
						if (dataList != null && dataList.size() != 0) {
							// Results are appended, so each response adds to whatever is already
							// listed.
							mDiscountData.addAll(dataList);
							handler.sendEmptyMessage(0);
						} else {
							empty_layout.setVisibility(View.VISIBLE);
						}
					}

					// A failed request only dismisses the dialog; the list and the empty view are
					// left unchanged.
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						stopProgressDialog();
					}
				});
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Every message, whatever its what value, refreshes the adapter and hides the empty
	 * view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();// 更新数据，adapter中的getCount方法会被执行
			empty_layout.setVisibility(View.INVISIBLE);
		}
	};

}
