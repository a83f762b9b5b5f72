/*
 * Provides shared behavior for the activities that extend it. On creation it opens the private
 * "bravolix" preferences and an editor, checks network connectivity once and toasts a warning when
 * offline, and copies the application's user data to set a login flag. A progress dialog is
 * created on first use by startProgressDialog and released by stopProgressDialog, which onDestroy
 * also calls. showSubmitPopUp inflates a centered status popup whose icon and text are set by
 * initPopUpViewBN, and a handler dismisses it one second later. onResume and onPause pass
 * lifecycle events to JPushInterface and MobclickAgent.
 */
package com.bravolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.UserData;
import com.bravolix.utils.UIHelper;
import com.bravolix.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;
	protected UserData userData;
	/**
	 * Static, so one login flag is shared by every activity that extends this class. Each onCreate
	 * overwrites it from the application's user data, and setLogonStat changes it for all of them.
	 */
	protected static boolean isLogon;
	/**
	 * Read only once in onCreate and not refreshed if connectivity changes later; getNetStat
	 * returns this stored value.
	 */
	private boolean netAvil;
	private AlertDialog myDialog;
	
	private CustomProgressDialog progressDialog = null;
	
	private View SubmitPopupview;
	private PopupWindow mSubmitPopupWindow = null;
	private ImageView mPopupImageView;
	private TextView mPopupInfo;
	/**
	 * Message 0, posted by showSubmitPopUp, closes the current popup if one exists.
	 */
	private Handler PopUphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mSubmitPopupWindow != null)
					mSubmitPopupWindow.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    preferences = this.getSharedPreferences("bravolix", MODE_PRIVATE);
	    editor = preferences.edit();
	    netAvil = MyApplication.getInstance().isNetworkConnected();
	    if(!netAvil){
	    	UIHelper.ToastMessage(this, "网络未连接，请检查网络！");
	    }
	    // Login state depends only on whether the application holds user data: non-null counts as
	    // logged in.
	    userData = MyApplication.getInstance().userData;
	    if(userData!=null){
	    	isLogon = true;
	    }else{
	    	isLogon = false;
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving its activity window.
		stopProgressDialog();	
	}
	
	
	protected boolean isLogon() {
		return isLogon;
	}
	
	protected boolean setLogonStat(boolean logonStat){
		isLogon = logonStat;
		return isLogon;
	}
	
	
	/**
	 * 启动进度条
	 * 
	 * @param text
	 *            进度条显示文字
	 */
	public void startProgressDialog(String text) {
		// One dialog is reused per activity; repeated calls only update the message and show it
		// again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	/**
	 * 停止进度条
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Set to null so the next startProgressDialog builds a new dialog.
			progressDialog = null;
		}
	}
	
	public void showSubmitPopUp(View v,int what,String string) {
		
		// Any popup already on screen is closed and dropped, so only one popup is visible at a
		// time.
		if (mSubmitPopupWindow != null)
			mSubmitPopupWindow.dismiss();
		
		SubmitPopupview = null;
		mSubmitPopupWindow = null;

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		SubmitPopupview = layoutInflater.inflate(R.layout.custompopup, null);

		initPopUpViewBN(what,string);

		// Width and height come from the same integer resource, so the popup is square.
		mSubmitPopupWindow = new PopupWindow(SubmitPopupview, getResources()
				.getInteger(R.integer.popow_windouw_size), getResources()
				.getInteger(R.integer.popow_windouw_size));

		mSubmitPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					mSubmitPopupWindow.dismiss();
				return false;
			}
		});
		mSubmitPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					mSubmitPopupWindow.dismiss();
				return false;
			}
		});
		// Focusable plus a background drawable lets taps outside the popup, and the back key,
		// dismiss it; older Android versions need the background drawable for outside-touch
		// dismissal.
		mSubmitPopupWindow.setFocusable(true);
		mSubmitPopupWindow.setOutsideTouchable(true);
		mSubmitPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSubmitPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Closes the popup after 1000 ms through PopUphandler.
		PopUphandler.sendEmptyMessageDelayed(0, 1000);

	}

	private void initPopUpViewBN(int what,String string) {
		mPopupImageView = (ImageView) SubmitPopupview
				.findViewById(R.id.im_popup_imageView);
		mPopupInfo = (TextView) SubmitPopupview
				.findViewById(R.id.tx_popup_info);
		// A what of 0 shows the success icon and 1 shows the error icon; any other value keeps the
		// layout's own image, and the text is set in every case.
		switch (what) {
		case 0:
			mPopupImageView.setBackgroundDrawable(getBaseContext()
					.getResources()
					.getDrawable(R.drawable.success));
			break;
		case 1:
			mPopupImageView.setBackgroundDrawable(getBaseContext()
					.getResources()
					.getDrawable(R.drawable.error));
			break;
		default:
			break;
		}
		mPopupInfo.setText(string);
	}
	
	protected boolean getNetStat(){
		return netAvil;
	}

	@Override
	protected void onResume() {
		super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
	}
}
