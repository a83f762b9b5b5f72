/*
 * Shows the home screen and sends each tap on its header icon, tiles and images to the matching
 * UIHelper screen. onResume runs an update check through UpdateManager only while the process-wide
 * MyApplication.isFirstEntryApp flag is set, then clears it. The credit-card, invite and order
 * actions are gated on MyApplication.userData: when it is null, the login dialog is shown instead
 * of the target screen. The remaining-money tile and the header icon open their screens with no
 * such check.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.commen.UpdateManager;
import com.bravolix.utils.UIHelper;

public class MainHomeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_remaining_money, ll_invite, ll_stop_car;

	private ImageView iv_back_image, iv_register_credit_card, iv_visite;

	private TextView tv_title_text;
	private UpdateManager updateManager;
	public ImageView iv_has_new_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_home);
		// Looks up every view and attaches this activity as the click listener, so every tap ends
		// up in onClick below.
		findView();
	}

	private void findView() {
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_user);
		iv_back_image.setOnClickListener(this);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText(R.string.app_name);
		ll_remaining_money = (LinearLayout) findViewById(R.id.ll_remaining_money);
		ll_remaining_money.setOnClickListener(this);
		ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
		ll_invite.setOnClickListener(this);
		ll_stop_car = (LinearLayout) findViewById(R.id.ll_stop_car);
		ll_stop_car.setOnClickListener(this);
		iv_register_credit_card = (ImageView) findViewById(R.id.iv_register_credit_card);
		iv_register_credit_card.setOnClickListener(this);
		iv_visite = (ImageView) findViewById(R.id.iv_invite);
		iv_visite.setOnClickListener(this);
		iv_has_new_version = (ImageView) findViewById(R.id.iv_has_new_version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The flag is read before it is cleared, so only the first resume after it was set starts
		// an update check. Later resumes, including returns from other screens, skip the check.
		if (MyApplication.isFirstEntryApp) {
			updateManager = UpdateManager.getUpdateManager(this);
			updateManager.onGetUpdateInfo();
		}
		// Cleared whether or not the check ran, so the update request is made at most once per
		// time the flag is set.
		MyApplication.isFirstEntryApp = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			UIHelper.showUserCenterAcitvity(this);
			break;
		case R.id.iv_register_credit_card:// 绑定信用卡
			// A null userData sends the user to the login dialog rather than the bind-card screen.
			if (MyApplication.userData != null) {
				UIHelper.showBingcreditCardActivity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.ll_remaining_money:
			// Opens the scan screen with no userData check, unlike the other tiles.
			UIHelper.showscanAcitvityToView(this);
			break;
		case R.id.ll_invite:// 邀请好友
		// Both the invite tile and the invite image fall into the same branch and share its
		// userData check.
		case R.id.iv_invite:
			if (MyApplication.userData != null) {
				UIHelper.showInviteAcitvity(this);
			} else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.ll_stop_car:// 下单码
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
