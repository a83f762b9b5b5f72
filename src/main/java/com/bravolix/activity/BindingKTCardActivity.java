/*
 * Lets the logged-in user bind a parking card to the account or unbind it, each step confirmed by
 * an SMS verification code. onResume calls initdata, which shows the bind form when the stored
 * card number is empty or "0" and the bound-card form otherwise, setting codeType to 1 or 2 to
 * match. Requesting a code posts the user's mobile number with type 8 for bind or 9 for unbind.
 * When the server confirms, the shared TimeCount starts a 120-second countdown whose labels follow
 * codeType. The bind and unbind posts parse the reply status; on "1" they update and save the
 * application's stored card number and finish.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.NetUrlManager;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;

import java.util.ArrayList;

public class BindingKTCardActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_back_image ;
	private TextView tv_title_text;
	private TextView tv_right;
	private LinearLayout layout_bind;
	private LinearLayout layout_unbind;
	private LinearLayout layout_immediately_unbind;
	private Button bt_bind_card;
	private Button bt_unbind_card;
	private Button bt_immediately_unbind_card;
	private TextView tv_bind_verification_code;
	private TextView tv_bind_verification_time;
	private TextView tv_unbind_card_num;
	private TextView tv_immediately_unbind_verification_code;
	private TextView tv_immediately_unbind_verification_time;
	
	private EditText ed_bind_card_num;
	private EditText ed_bind_verification_code;
	private EditText ed_immediately_unbind_verification_code;
	
	/**
	 * 1 while the bind form is active and 2 for the unbind flow; TimeCount reads it on every tick
	 * and at finish to decide which pair of labels to update.
	 */
	private int codeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_kuaiting_card);
		// 120000 ms in total with 1000 ms ticks gives a 120-second resend countdown. It is created
		// before any click handler or onDestroy can use it.
		time = new TimeCount(120000, 1000);
		initview();
		setListener();
	
	}

	private void initview() {
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_right = (TextView) findViewById(R.id.tv_right);
		layout_bind = (LinearLayout) findViewById(R.id.layout_bind);
		layout_unbind = (LinearLayout) findViewById(R.id.layout_unbind);
		layout_immediately_unbind = (LinearLayout) findViewById(R.id.layout_immediately_unbind);
		bt_bind_card = (Button) findViewById(R.id.bt_bind_card);
		bt_unbind_card = (Button) findViewById(R.id.bt_unbind_card);
		bt_immediately_unbind_card = (Button) findViewById(R.id.bt_immediately_unbind_card);
		tv_bind_verification_code = (TextView) findViewById(R.id.tv_bind_verification_code);
		tv_bind_verification_time = (TextView) findViewById(R.id.tv_bind_verification_time);
		tv_unbind_card_num = (TextView) findViewById(R.id.tv_unbind_card_num);
		tv_immediately_unbind_verification_code= (TextView) findViewById(R.id.tv_immediately_unbind_verification_code);
		ed_bind_card_num = (EditText) findViewById(R.id.ed_bind_card_num);
		ed_bind_verification_code = (EditText) findViewById(R.id.ed_bind_verification_code);
		tv_immediately_unbind_verification_time = (TextView) findViewById(R.id.tv_immediately_unbind_verification_time);
		ed_immediately_unbind_verification_code = (EditText) findViewById(R.id.ed_immediately_unbind_verification_code);
	}

	
	
	private void setListener() {
		iv_back_image.setOnClickListener(this);
		bt_bind_card.setOnClickListener(this);
		bt_unbind_card.setOnClickListener(this);
		bt_immediately_unbind_card.setOnClickListener(this);
		tv_bind_verification_code.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_immediately_unbind_verification_code.setOnClickListener(this);
	}

	private void initdata() {
		
		tv_title_text.setText("我的停车卡");
		
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("绑定说明");
		
		// userData was set in BaseActivity.onCreate. A card number of "0" is treated the same as
		// no card, so the bind form is shown.
		if(TextUtils.isEmpty(userData.ktcardno)||userData.ktcardno.equals("0")){
			layout_bind.setVisibility(View.VISIBLE);
			layout_unbind.setVisibility(View.GONE);
			
			codeType = 1;
			
		}else{
			layout_bind.setVisibility(View.GONE);
			layout_unbind.setVisibility(View.VISIBLE);
			tv_unbind_card_num.setText(userData.ktcardno);
			
			codeType = 2;
			
		}
	}
	@Override
	protected void onResume() {
		// Running this here rather than in onCreate reads the card number again each time the
		// screen comes back to the foreground.
		initdata();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from updating views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image://退出
			finish();
			break;
		case R.id.tv_bind_verification_code://获取验证码
			// The code button is hidden (INVISIBLE keeps its space) and the countdown label is
			// shown before the request, so it cannot be tapped again while the request is in
			// flight. The failure paths swap them back.
			tv_bind_verification_time.setVisibility(View.VISIBLE);
			tv_bind_verification_code.setVisibility(View.INVISIBLE);
			sendGetBindCodeRequest();
			break;
		case R.id.bt_bind_card://绑定
			// cancel alone does not call onFinish, so calling onFinish here resets the code labels
			// straight away.
			time.cancel();
			time.onFinish();
			sendBindKTCardRequest();
			break;
		case R.id.bt_unbind_card://解绑
			// Unbinding takes two steps: this only switches to the form that asks for a
			// verification code.
			layout_immediately_unbind.setVisibility(View.VISIBLE);
			layout_unbind.setVisibility(View.GONE);
			break;
		case R.id.tv_immediately_unbind_verification_code://获取验证码
			tv_immediately_unbind_verification_time.setVisibility(View.VISIBLE);
			tv_immediately_unbind_verification_code.setVisibility(View.INVISIBLE);
			sendGetUnbindCodeRequest();
			break;
		case R.id.bt_immediately_unbind_card://立即解绑
			time.cancel();
			time.onFinish();
			sendUnBindKTCardRequest();
			break;
		case R.id.tv_right://绑定说明
			String url = null ;
			// Without user data the explanation page opens without a uid; otherwise
			// NetUrlManager.addUid attaches the user's id.
			if(userData == null ){
				url = "http://wap.parking.example/index.php?m=Api&c=Driver&a=cardop";
				
			}else{
				url = NetUrlManager.addUid("http://wap.parking.example/index.php?m=Api&c=Driver&a=cardop", userData.id);
			}
			UIHelper.showH5Activity(BindingKTCardActivity.this, "绑定说明", url ,null);
			break;
		}
		
	}

	
	/*
	 * 发送获取绑定验证码请求
	 */
	private void sendGetBindCodeRequest(){
		String  url = "http://op.parking.example/interface/app/index.php?m=api&c=User&a=sendMobileCode&format=json";
		RequestParams params = new RequestParams();
		params.put("format", "json");
		params.put("mobile", userData.mobile);
		// Type "8" asks for a bind code; sendGetUnbindCodeRequest sends "9" to the same endpoint.
		params.put("type", "8");
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				ArrayList<String> resultcode = ParserJSON.sendVerificationCodeRequest(content);
				
				// The parser's list holds the status at index 0 and the server's message at index
				// 1. Status 1 means the code was sent; any other value shows the message and
				// restores the button.
				int code = Integer.parseInt(resultcode.get(0));
				String contentStr = resultcode.get(1);
				
				
				
				if(1 == code){
					
					Toast.makeText(BindingKTCardActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
					// The countdown starts only after the server confirms the send, so a failed
					// send gives the button back at once.
					time.start();
				}else{
					Toast.makeText(BindingKTCardActivity.this, contentStr, Toast.LENGTH_SHORT).show();
					tv_bind_verification_time.setVisibility(View.INVISIBLE);
					tv_bind_verification_code.setVisibility(View.VISIBLE);
					
					
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(BindingKTCardActivity.this, "请检查网络后重试...", Toast.LENGTH_SHORT).show();
				tv_bind_verification_time.setVisibility(View.INVISIBLE);
				tv_bind_verification_code.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/*
	 * 发送获取解绑验证码请求
	 */
	private void sendGetUnbindCodeRequest(){
		String  url = "http://op.parking.example/interface/app/index.php?m=api&c=User&a=sendMobileCode&format=json";
		RequestParams params = new RequestParams();
		params.put("format", "json");
		params.put("mobile", userData.mobile);
		params.put("type", "9");
		
		
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				ArrayList<String> resultcode = ParserJSON.sendVerificationCodeRequest(content);
				
				int code = Integer.parseInt(resultcode.get(0));
				String contentStr = resultcode.get(1);
				
				if(1 == code){
					Toast.makeText(BindingKTCardActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
					time.start();
				}else{
					Toast.makeText(BindingKTCardActivity.this, contentStr, Toast.LENGTH_SHORT).show();
					tv_immediately_unbind_verification_time.setVisibility(View.GONE);
					tv_immediately_unbind_verification_code.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(BindingKTCardActivity.this, "请检查网络后重试...", Toast.LENGTH_SHORT).show();
				tv_immediately_unbind_verification_time.setVisibility(View.GONE);
				tv_immediately_unbind_verification_code.setVisibility(View.VISIBLE);
			}
		});
		
		
	}
	
	private void sendBindKTCardRequest(){
		
		// Both inputs are read before the check and kept final because the callback needs cardStr
		// to update the screen and the stored data.
		final String mobilecode = ed_bind_verification_code.getText().toString();
		final String cardStr = ed_bind_card_num.getText().toString();
		
		if(TextUtils.isEmpty(cardStr)||TextUtils.isEmpty(mobilecode)){
			Toast.makeText(BindingKTCardActivity.this, "请输入完整信息！", Toast.LENGTH_SHORT).show();
		}else{
			
			Toast.makeText(BindingKTCardActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			String  url = "http://op.parking.example/interface/app/index.php?m=Api&c=User&a=binnfc";
			RequestParams params = new RequestParams();
			params.put("format", "json");
			params.put("mobile",userData.mobile);
			params.put("mobilecode", mobilecode);
			params.put("nfc_id", cardStr);
			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url,params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					
					// The reply is parsed with sendLogonRequest: index 0 is the status string and
					// index 1 the message, and only "1" counts as success.
					ArrayList resultcode = ParserJSON.sendLogonRequest(content);
					String status = (String)resultcode.get(0) ;
					String contentStr = (String)resultcode.get(1) ;
					
					if(status.equals("1")){
						
						
						ed_bind_verification_code.setText("");
						ed_bind_card_num.setText("");
						
						
						// The layout and codeType switch is visible only briefly, because finish
						// follows on success.
						codeType = 2;
						
						tv_unbind_card_num.setText(cardStr);
						layout_bind.setVisibility(View.GONE);
						layout_unbind.setVisibility(View.VISIBLE);
						
						// Writes to the application's user data and saves it so other screens see
						// the new card. BaseActivity.onCreate took userData from this same field.
						MyApplication.getInstance().userData.ktcardno = cardStr;
						MyApplication.getInstance().saveUserData();
		        		
		        		Toast.makeText(BindingKTCardActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
		        		finish();
						
					}else{
						Toast.makeText(BindingKTCardActivity.this, contentStr, Toast.LENGTH_SHORT).show();
						bt_bind_card.setText("绑定");
					}
					
				}
				
				
				
				@Override
				public void onFailure(Throwable error,
						String content) {
					super.onFailure(error, content);
					bt_bind_card.setText("绑定");
				}
				
			});
			
			
		}
		
	}
	
	private void sendUnBindKTCardRequest(){
		
		final String mobilecode = ed_immediately_unbind_verification_code.getText().toString();
		
		
		// Only the code is checked, because the request carries just the mobile number and the
		// code and no card number.
		if(TextUtils.isEmpty(mobilecode)){
			Toast.makeText(BindingKTCardActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
		}else{
			
			Toast.makeText(BindingKTCardActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			String  url = "http://op.parking.example/interface/app/index.php?m=Api&c=User&a=nobinnfc";
			RequestParams params = new RequestParams();
			params.put("format", "json");
			params.put("mobile",userData.mobile);
			params.put("mobilecode", mobilecode);
			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url,params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					
					ArrayList resultcode = ParserJSON.sendLogonRequest(content);
					String status = (String)resultcode.get(0) ;
					String contentStr = (String)resultcode.get(1) ;
					
					if(status.equals("1")){
						ed_immediately_unbind_verification_code.setText("");
						
						layout_immediately_unbind.setVisibility(View.GONE);
						layout_bind.setVisibility(View.VISIBLE);
						
						codeType = 1;
						
						// Set to an empty string, which initdata treats as no card bound.
						userData.ktcardno = "";
						MyApplication.getInstance().userData.ktcardno = "";
						MyApplication.getInstance().saveUserData();
		        		
		        		Toast.makeText(BindingKTCardActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
		        		finish();
						
					}else{
						Toast.makeText(BindingKTCardActivity.this, contentStr, Toast.LENGTH_SHORT).show();
						bt_immediately_unbind_card.setText("立即解绑");
					}
					
				}
				
				
				
				@Override
				public void onFailure(Throwable error,
						String content) {
					super.onFailure(error, content);
					bt_immediately_unbind_card.setText("立即解绑");
				}
				
			});
			
			
		}
		
	}
	
	/**
	 * 倒计时
     */
	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the code button for the current flow; in the bind flow it is also relabeled
			// to ask for a new code.
			if(codeType == 1){
				
				tv_bind_verification_time.setVisibility(View.GONE);
				tv_bind_verification_code.setVisibility(View.VISIBLE);
				tv_bind_verification_code.setText("重新获取验证码");
				
				
			}else if(codeType == 2){
				
				tv_immediately_unbind_verification_time.setVisibility(View.GONE);
				tv_immediately_unbind_verification_code.setVisibility(View.VISIBLE);
				
			}
		}


		@Override
		public void onTick(long millisUntilFinished) {
			
			if(codeType == 1){
				// Integer division drops the fraction; for example, 45500 ms remaining shows 45
				// seconds.
				tv_bind_verification_time.setText(millisUntilFinished / 1000 + "秒后可重发");
				
			}else if(codeType == 2){
				
				tv_immediately_unbind_verification_time.setText(millisUntilFinished / 1000 + "秒后可重发");
				
				
			}
			
		}
	}
	/**
	 * One timer serves both the bind and unbind code buttons, and codeType decides at each tick
	 * which labels it writes to.
	 */
	private TimeCount time;

}
