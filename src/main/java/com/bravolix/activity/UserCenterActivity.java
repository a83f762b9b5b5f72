/*
 * Shows the user center: mobile number, coupon total, first-charge discount text, unread message
 * count and entries to the account screens. Each onResume rereads the user from MyApplication and
 * redraws from it. When someone is logged in, it also asks the server for fresh user info, stores
 * the reply back through MyApplication and redraws again. Entries that need an account open the
 * login dialog when logged out; some check userData and others the inherited isLogon flag, which a
 * successful refresh sets to true.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.commen.UpdateManager;
import com.bravolix.data.UserData;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back_image;

	private TextView tv_title_text;

	private RelativeLayout user_balance_layout;

	private RelativeLayout user_credit_card_layout;

	private RelativeLayout layout_my_consume;

	private RelativeLayout layout_common_feedback;

	private RelativeLayout layout_service;

	private RelativeLayout layout_coupon;

	private RelativeLayout layout_message;

	private RelativeLayout user_invite_layout;

	private Button btn_not_logon;

	private TextView tv_user_name;

	private LinearLayout layout_user_detail;

	private TextView tv_content_coupon;

	private TextView tv_discount_meg;

	private TextView tv_content_message;

	/**
	 * Local copy of MyApplication.userData; null means logged out and drives every branch of
	 * refreshViewData.
	 */
	private UserData userData;

	protected static final String TAG = "UserCenterActivity";

	private ImageView iv_user_center_has_new_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		initData();
		initView();
		// onResume also runs after onCreate, so the screen is drawn twice on launch and the
		// refresh request is sent from onResume only.
		refreshViewData();
	}

	@Override
	protected void onResume() {
		initData();
		refreshViewData();

		if (userData != null) {
			sendRefreshUserInfoRequest();
		}
		super.onResume();

	}

	private void initData() {
		userData = MyApplication.userData;
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("个人中心");

		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);

		layout_user_detail = (LinearLayout) findViewById(R.id.layout_user_detail);
		layout_user_detail.setOnClickListener(this);

		user_balance_layout = (RelativeLayout) findViewById(R.id.user_balance_layout);
		user_balance_layout.setOnClickListener(this);

		user_credit_card_layout = (RelativeLayout) findViewById(R.id.user_credit_card_layout);
		user_credit_card_layout.setOnClickListener(this);

		layout_coupon = (RelativeLayout) findViewById(R.id.layout_coupon);
		layout_coupon.setOnClickListener(this);

		user_invite_layout = (RelativeLayout) findViewById(R.id.user_invite_layout);
		user_invite_layout.setOnClickListener(this);

		layout_my_consume = (RelativeLayout) findViewById(R.id.layout_my_consume);
		layout_my_consume.setOnClickListener(this);

		layout_common_feedback = (RelativeLayout) findViewById(R.id.layout_common_feedback);
		layout_common_feedback.setOnClickListener(this);

		layout_service = (RelativeLayout) findViewById(R.id.layout_service);
		layout_service.setOnClickListener(this);

		layout_message = (RelativeLayout) findViewById(R.id.layout_message);
		layout_message.setOnClickListener(this);

		btn_not_logon = (Button) findViewById(R.id.btn_not_logon);
		btn_not_logon.setOnClickListener(this);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);

		tv_content_coupon = (TextView) findViewById(R.id.tv_content_coupon);

		tv_discount_meg = (TextView) findViewById(R.id.tv_discount_meg);

		tv_content_message = (TextView) findViewById(R.id.tv_content_message);
		iv_user_center_has_new_version = (ImageView) findViewById(R.id.iv_user_center_has_new_version);
		// The update badge is set only here, so later resumes do not change it.
		if (UpdateManager.getUpdateManager(this).hasNewVersion()) {
			iv_user_center_has_new_version.setVisibility(View.VISIBLE);
		} else {
			iv_user_center_has_new_version.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.layout_user_detail: // 点击用户详情
			UIHelper.showUserUserDetailAcitvity(this);
			break;
		// This button reads as the quick card when logged in and as a login prompt otherwise,
		// matching refreshViewData.
		case R.id.btn_not_logon: // 绑定快捷卡
			if (userData != null) {
				UIHelper.showBindKTCard(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.user_balance_layout: // 快捷卡余额
			if (isLogon) {
				UIHelper.showUserCenterRemainMoneyAcitvity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.user_credit_card_layout: // 信用卡管理
			if (isLogon) {
				UIHelper.showBingcreditCardActivity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.layout_coupon: // 优惠券
			if (isLogon) {
				UIHelper.showCouponActivity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.layout_message: // 消息
			if (userData != null) {
				UIHelper.showMessage(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.user_invite_layout: // 邀请好友
			if (isLogon) {
				UIHelper.showInviteAcitvity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.layout_my_consume: // 我的消费
			if (isLogon) {
				// The consumption history opens as an H5 page that posts the user id as form-style
				// data.
				String availUrl = "http://wap.parking.example/index.php?m=Api&c=Driver&a=parking";
				String postData = "uid=" + MyApplication.userData.id;
				UIHelper.showH5Activity(this, "缴费记录", availUrl, postData);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.layout_common_feedback: // 意见反馈
			if (isLogon) {
				UIHelper.showFeedBackAcitvity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.layout_service: // 服务
			UIHelper.showGoodServiceActivity(this);
			break;
		default:
			break;
		}
	}

	private void refreshViewData() {
		if (userData != null) {
			// discount is a fraction string scaled by ten and trimmed by getNeedDiscountStr. For
			// "0.9" the product is 9.0, which becomes "9.0" and then "9".
			tv_discount_meg.setText(String.format(
					getResources().getString(R.string.text_firsttime_charge_rewarded),
					getNeedDiscountStr(String
							.valueOf(Float.parseFloat(userData.discount) * 10))));
		} else {
			// Logged out, the text uses a fixed "9".
			tv_discount_meg.setText(String.format(
					getResources()
							.getString(R.string.text_firsttime_charge_rewarded),
					"9"));
		}

		if (userData != null) {
			btn_not_logon.setText("快捷停车卡");
			tv_user_name.setVisibility(View.VISIBLE);
			tv_user_name.setText(userData.mobile);

			String yueStr = userData.rednum;
			// A rednum of "0" is shown as "￥0.00"; any other value is shown as sent, after the
			// currency sign.
			if (yueStr.trim().equals("0")) {
				tv_content_coupon.setText("￥0.00");
			} else {
				tv_content_coupon.setText("￥" + yueStr);
			}

		} else {
			btn_not_logon.setText("立即登陆");
			btn_not_logon.setVisibility(View.VISIBLE);
			tv_user_name.setVisibility(View.GONE);
			tv_content_coupon.setText("￥0.00");
		}

		// The unread count is kept in preferences under "JpushNum"; zero clears the badge text and
		// background.
		int jpushNum = preferences.getInt("JpushNum", 0);
		if (jpushNum == 0) {
			tv_content_message.setText("");
			tv_content_message.setBackgroundColor(0);
		} else {
			tv_content_message.setText(jpushNum + "");
			tv_content_message
					.setBackgroundResource(R.drawable.jpush_num);
		}
	}

	/**
	 * 获取用户信息详情
	 */
	private void sendRefreshUserInfoRequest() {
		String serviceName = "http://op.parking.example/interface/app/index.php?m=Api&c=User&a=duserinfo";
		// Same token scheme as the other requests: format and uid are encrypted together, spaces
		// are removed, and the result is sent as the single "token" field.
		com.bravolix.net.RequestParams params = new com.bravolix.net.RequestParams();
		params.put("format", "json");
		params.put("uid", userData.id);

		RequestParams params1 = new RequestParams();
		String token = DES3Utils.DESEncryption(params.toString()).replaceAll(
				" ", "");
		params1.add("token", token);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(serviceName, params1,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The parser returns the status at index 0, the message at 1 and, when the
						// status is "1", the UserData at 2.
						ArrayList resultcode = ParserJSON
								.sendUserInfoRequest(content);
						String status = (String) resultcode.get(0);
						String contentStr = (String) resultcode.get(1);
						if (status.equals("1")) {
							// userData takes the value returned by MyApplication.setUserData. The
							// logon flag is then set and the view redrawn from it.
							userData = MyApplication
									.setUserData((UserData) resultcode.get(2));
							setLogonStat(true);
							refreshViewData();
						} else {
							// Any other status shows the server message as a toast and leaves
							// userData unchanged.
							Toast.makeText(UserCenterActivity.this,
									contentStr, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}
				});
	}

	/**
	 * Drops a fractional part made only of zeros and keeps any other. Example: "9.0" has "0" after
	 * the point, which fails [1-9]*, so "9" is returned. "9.5" has "5", which matches, so it is
	 * returned unchanged.
	 */
	public String getNeedDiscountStr(String discountStr) {
		String behindPointStr = discountStr.substring(
				discountStr.indexOf(".") + 1, discountStr.length());
		Pattern pattern = Pattern.compile("[1-9]*");
		Matcher isNum = pattern.matcher(behindPointStr);
		if (!isNum.matches()) {
			String tempStr = discountStr.substring(0,
					discountStr.indexOf("."));
			discountStr = tempStr;
		}
		return discountStr;
	}
	
}
