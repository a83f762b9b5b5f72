package com.bravolix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.BindBackCardInfo;
import com.bravolix.utils.UIHelper;

/**
 * 选择快捷支付方式
 */
public class SelectPayMethodActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back_image;

	private TextView tv_title_text;

	private TextView tv_right;

	protected static final String TAG = "SelectPayMethodActivity";
	
	/** 前往绑定 */
	private Button btn_goto_bind;
	
	/** 直接充值 */
	private Button btn_goto_chizhi;
	
	BindBackCardInfo item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_method);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			item = (BindBackCardInfo) intent.getSerializableExtra("BindBackCardInfo");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		tv_right = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_offline_data_downloaded);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		tv_title_text = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_option_add_via);
		tv_title_text.setText("选择支付方式");

		iv_back_image = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_west);
		iv_back_image.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_tunnel);
		iv_back_image.setVisibility(View.GONE);
		iv_back_image.setOnClickListener(this);

		btn_goto_bind = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_title_mapdata);
		btn_goto_bind.setOnClickListener(this);
		
		btn_goto_chizhi = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_6);
		btn_goto_chizhi.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_west:
			this.finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_6:
			//									前往充值
			UIHelper.showUserCenterRemainMoneyAcitvity(this);
			break;
		case com.baidu.navisdk.R.string.nsdk_string_od_offline_data_downloaded:
			//									跳过此步
			UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {

				@Override
				public void onClick(AlertDialog alertDialog, View view) {
					alertDialog.dismiss();
				}
			};
			UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {

				@Override
				public void onClick(AlertDialog alertDialog, View view) {
					SelectPayMethodActivity.this.finish();
					UIHelper.showUserCenterAcitvity(SelectPayMethodActivity.this);	
				}
			};
			
			UIHelper.showAlertDialog(this, "提示", "选择跳过可能影响您的停车服务\n您也可以在\"个人中心\"重新选择支付方式",
					"取消",
					"跳过",
					leftListener,
					rightListener,
					false);

			break;
		case com.baidu.navisdk.R.string.nsdk_string_od_title_mapdata:
			//									前去绑定
			actuallybindYiBao();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 前去绑定易宝
	 */
	private void actuallybindYiBao(){
		if(item.out_trade_no !=null){
			UIHelper.showBindCardH5Activity(this, item.out_trade_no, item.price, MyApplication.userData.id);
		}else{
			UIHelper.ToastMessage(this, "您的信用卡已经绑定，请跳过本设置！");
		}
	}
	

}
