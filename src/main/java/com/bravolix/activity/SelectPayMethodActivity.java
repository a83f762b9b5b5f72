/*
 * Offers three ways on from card binding: bind a card through a web page, top up the balance, or
 * skip to the user center after a confirmation dialog. The card info passed in the intent decides
 * whether binding is still needed. A present out_trade_no opens the bind page with it; otherwise a
 * toast says the card is already bound.
 */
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
	
	/**
	 * Read from the "BindBackCardInfo" extra in initData. actuallybindYiBao dereferences it, so
	 * the extra must be present when the bind button is used.
	 */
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
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("选择支付方式");

		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_back);
		// The back icon is hidden, so the title bar offers only the skip action.
		iv_back_image.setVisibility(View.GONE);
		iv_back_image.setOnClickListener(this);

		btn_goto_bind = (Button) findViewById(R.id.btn_goto_bind);
		btn_goto_bind.setOnClickListener(this);
		
		btn_goto_chizhi = (Button) findViewById(R.id.btn_goto_chizhi);
		btn_goto_chizhi.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_image:
			this.finish();
			break;
		case R.id.btn_goto_chizhi:
			//									前往充值
			UIHelper.showUserCenterRemainMoneyAcitvity(this);
			break;
		case R.id.tv_right:
			//									跳过此步
			UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {

				@Override
				public void onClick(AlertDialog alertDialog, View view) {
					alertDialog.dismiss();
				}
			};
			// Only this listener leaves the screen; the left one just closes the dialog.
			UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {

				@Override
				public void onClick(AlertDialog alertDialog, View view) {
					// Finishes this screen before opening the user center, so going back from
					// there does not return here.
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
		case R.id.btn_goto_bind:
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
		// out_trade_no acts as the flag for a pending bind, and the price and current user id are
		// passed along with it.
		if(item.out_trade_no !=null){
			UIHelper.showBindCardH5Activity(this, item.out_trade_no, item.price, MyApplication.userData.id);
		}else{
			UIHelper.ToastMessage(this, "您的信用卡已经绑定，请跳过本设置！");
		}
	}
	

}
