/*
 * Shows the outcome of a payment for the order last stored in ProjectOrderConfirmActivity.order.
 * onCreate fills in the order fields and hands the launching intent to the WeChat API, which may
 * call onResp. It then reads a resultCode extra as a second source for the result. Either path
 * goes through decideDisplayFromResultCode, which records the code and posts a handler message
 * that switches the icon and text to success or failure. The recorded code also decides where the
 * back arrow and the back key lead.
 */
package com.velriro.bravolix.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.bravolix.activity.BaseActivity;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.ProjectOrderConfirmActivity;
import com.bravolix.data.OrderItem;

public class WXPayEntryActivity extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler {

	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAIL = -2;

	private static final String TAG = "WXPayEntryActivity";
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private RelativeLayout loading_container;
	private TextView tv_order_id;
	private TextView tv_parking_internal;
	private TextView tv_parking_price;
	private TextView tv_pay_reselt;
	private OrderItem item;
	private ImageView tv_pay_reselt_icon;

	/**
	 * The handler is created with the activity on the main thread, so the result views are updated
	 * there; what 0 shows success and what 1 shows failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_SUCCESS:
				tv_pay_reselt_icon.setImageResource(R.drawable.ok);
				tv_pay_reselt.setText(R.string.feedback_success);
				tv_pay_reselt.setTextColor(getResources().getColor(
						R.color.feedback_success));
				break;
			case 1:
				tv_pay_reselt_icon.setImageResource(R.drawable.pay_fail);
				tv_pay_reselt.setText(R.string.feedback_fail);
				tv_pay_reselt.setTextColor(getResources().getColor(
						R.color.feedback_fail));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success_feedback);
		// initData must run before setViewData, which reads the order it copies, and initView must
		// run before anything touches the views.
		initData();
		initView();
		setViewData();
		MyApplication.getInstance().getWeiXinApi()
				.handleIntent(getIntent(), this);
		aliyPayCallback();
	}

	private void aliyPayCallback() {
		Intent intent = getIntent();
		if (intent != null) {
			// 1000 is the default used to detect a missing extra; any other value, such as 0 or
			// -2, is displayed as a result.
			int resultCode = intent.getIntExtra("resultCode", 1000);
			if (resultCode != 1000) {
				decideDisplayFromResultCode(resultCode);
			}
		}
	}

	private void setViewData() {
		tv_order_id.setText(item.out_trade_no);
		tv_parking_internal.setText(item.time);
		tv_parking_price.setText(item.price);
	}

	private void initData() {
		item = ProjectOrderConfirmActivity.order;
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("支付停车费");

		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_back);
		iv_back_image.setOnClickListener(this);

		tv_pay_reselt_icon = (ImageView) findViewById(R.id.tv_pay_reselt_icon);
		tv_pay_reselt = (TextView) findViewById(R.id.tv_pay_reselt);
		loading_container = (RelativeLayout) findViewById(R.id.loading_container);

		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_parking_internal = (TextView) findViewById(R.id.tv_parking_internal);
		tv_parking_price = (TextView) findViewById(R.id.tv_parking_price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}

		// Returns false for every key, so no key is reported as consumed.
		return false;
	}

	private void onBack() {
		// The field starts at 0, which equals PAY_SUCCESS, so backing out before any result is
		// recorded also returns to MainActivity; CLEAR_TOP closes the activities above an existing
		// MainActivity.
		switch (weixinResultCode) {
		case PAY_SUCCESS:
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
			break;
		default:
			finish();
		}

	}

	private int weixinResultCode;

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay command type
		if (resp.getType() == 5) {
			decideDisplayFromResultCode(resp.errCode);
		}
	}

	private void decideDisplayFromResultCode(int resultCode) {
		weixinResultCode = resultCode;
		// Only 0 counts as success; -2 and every other code send the failure message 1.
		switch (weixinResultCode) {
		case PAY_SUCCESS:
			handler.sendEmptyMessage(PAY_SUCCESS);
			break;
		case PAY_FAIL:
		default:
			handler.sendEmptyMessage(1);
		}
	}
}
