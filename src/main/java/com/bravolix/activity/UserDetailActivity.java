/*
 * Shows whether someone is logged in and offers login or logout from one button. onResume rereads
 * the shared user data every time, so the account label and button text reflect a login finished
 * on another screen. onClick uses the value from that last refresh to choose between the login
 * dialog and a logout confirmation.
 */
package com.bravolix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.UserData;
import com.bravolix.utils.UIHelper;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private Button btn_user_detail_logout;
	private UserData userData;
	private TextView tv_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		initView();
	}
	/**
	 * Called only from onResume, so userData stays null until the activity first resumes.
	 */
	private void initData() {
		userData=MyApplication.userData;
	}
	private void initView() {
		tv_title_text=(TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("个人信息");
		tv_account=(TextView) findViewById(R.id.tv_account);
		iv_back_image=(ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		
		btn_user_detail_logout=(Button) findViewById(R.id.btn_user_detail_logout);
		btn_user_detail_logout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Data is refreshed before the views are filled so both texts agree with the current login
		// state.
		initData();
		if(userData==null){
			tv_account.setText("未登录");
			btn_user_detail_logout.setText(R.string.logon);
		}else{
			btn_user_detail_logout.setText(R.string.logout);
			tv_account.setText(userData.mobile);
			
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.btn_user_detail_logout:
			if(userData==null){
				UIHelper.showLoginDialog(this);
			}else{
				logoutAlertDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private void logoutAlertDialog() {
		// Cancel only dismisses the dialog and leaves the user logged in.
		UIHelper.KTAlertDialogOnClickListener leftListener=new UIHelper.KTAlertDialogOnClickListener(){
			@Override
			public void onClick(AlertDialog mDialog, View mView) {
				mDialog.dismiss();
			}
		};
		// Confirming closes this screen, shows a toast, sets the logon state to false and clears
		// the shared user data.
		UIHelper.KTAlertDialogOnClickListener rightListener=new UIHelper.KTAlertDialogOnClickListener(){
			@Override
			public void onClick(AlertDialog mDialog, View mView) {
				finish();
				UIHelper.ToastMessage(UserDetailActivity.this, "退出登陆");
				setLogonStat(false);
				MyApplication.clearUserData();
			}
		};
		UIHelper.showAlertDialog(this, "提示", "退出登陆后，将影响您快捷支付停车费,您确定退出吗？", "取消", "退出", leftListener, rightListener, false);
	}
	
}
