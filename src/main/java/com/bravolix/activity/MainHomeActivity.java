package com.bravolix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.commen.UpdateManager;
import com.bravolix.utils.UIHelper;

/**
 * Home screen: each tile opens another screen, and the credit-card, invite and order-code tiles
 * first require MyApplication.userData.
 */
public class MainHomeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_remaining_money, ll_invite, ll_stop_car;

	private ImageView iv_back_image, iv_register_credit_card, iv_visite;

	private TextView tv_title_text;
	private UpdateManager updateManager;
	public ImageView iv_has_new_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_ui_layout);
		findView();
	}

	private void findView() {
		iv_back_image = (ImageView) findViewById(R.string.nsdk_string_rg_nav_direction_west);
		iv_back_image.setImageResource(R.drawable.nsdk_drawable_rg_bg_ar);
		iv_back_image.setOnClickListener(this);
		tv_title_text = (TextView) findViewById(R.string.nsdk_string_route_option_add_via);
		tv_title_text.setText(R.style.Text_CurRoadName);
		ll_remaining_money = (LinearLayout) findViewById(R.string.nsdk_string_rp_on2off_network_error);
		ll_remaining_money.setOnClickListener(this);
		ll_invite = (LinearLayout) findViewById(R.string.nsdk_string_rp_toast_offline_avoid_tafficjam_error);
		ll_invite.setOnClickListener(this);
		ll_stop_car = (LinearLayout) findViewById(R.string.nsdk_string_rp_toast_loc_invalid);
		ll_stop_car.setOnClickListener(this);
		iv_register_credit_card = (ImageView) findViewById(R.string.nsdk_string_rp_avoid_trafficjam_error);
		iv_register_credit_card.setOnClickListener(this);
		iv_visite = (ImageView) findViewById(R.string.nsdk_string_rp_toast_route_node_not_complete);
		iv_visite.setOnClickListener(this);
		// Only looked up here; no listener is attached and nothing in this class changes its
		// visibility.
		iv_has_new_version = (ImageView) findViewById(R.string.nsdk_string_navi_navi);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The update check runs only on the first resume after the app starts. Resumes after
		// returning from other screens skip it.
		if (MyApplication.isFirstEntryApp) {
			updateManager = UpdateManager.getUpdateManager(this);
			updateManager.onGetUpdateInfo();
		}
		// Cleared on every resume, so the check cannot repeat while the process lives.
		MyApplication.isFirstEntryApp = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_nav_direction_west:
			UIHelper.showUserCenterAcitvity(this);
			break;
		case R.string.nsdk_string_rp_avoid_trafficjam_error:// 绑定信用卡
			// Without userData the login dialog opens instead of the target screen.
			if (MyApplication.userData != null) {
				UIHelper.showBingcreditCardActivity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		// This tile opens its screen with no userData check.
		case R.string.nsdk_string_rp_on2off_network_error:
			UIHelper.showscanAcitvityToView(this);
			break;
		case R.string.nsdk_string_rp_toast_offline_avoid_tafficjam_error:// 邀请好友
		// Two views share the invite branch, including the same login requirement.
		case R.string.nsdk_string_rp_toast_route_node_not_complete:
			if (MyApplication.userData != null) {
				UIHelper.showInviteAcitvity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.string.nsdk_string_rp_toast_loc_invalid:// 下单码
			if (MyApplication.userData != null) {
				UIHelper.showscanAcitvityToOrder(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		default:
			break;
		}
	}

}
