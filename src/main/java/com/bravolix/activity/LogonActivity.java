/*
 * Signs a user in with a mobile number and an SMS code. Input listeners enable the send-code and
 * login buttons once the number reaches 11 characters and a code is present. A successful send
 * starts a 120-second countdown that keeps the send button disabled. Login posts an encrypted
 * token holding the number, code, device model and cell location. It then stores the returned
 * user, registers a push alias and requests bank-card status, which decides between the pay-method
 * screen and home. The login reply must be stored first, because the card request reads the stored
 * user id.
 */
package com.bravolix.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.BindBackCardInfo;
import com.bravolix.data.UserData;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;
import com.bravolix.widget.CleanEditText;

import java.util.ArrayList;
import java.util.Set;

public class LogonActivity extends BaseActivity implements View.OnClickListener, CleanEditText.OnNumeberChange {

	protected static final String TAG = "LogonActivity";
	
	/**
	 * Bank-card status from the last card request; it is assigned before it is inspected.
	 */
	BindBackCardInfo item;
	private CleanEditText mMoblieED;
	private ImageView iv_back_image;
	private TextView tv_title_text;
	private CleanEditText et_code;
	private Button btn_logon;
	private Button btn_send_code;

	/**
	 * Created in onCreate and cancelled in onDestroy, so no ticks reach the button after the
	 * screen is gone.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		// 120000 ms in total, ticking every 1000 ms.
		time = new TimeCount(120000, 1000);
		initView();
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("一键登录");
		mMoblieED = (CleanEditText) findViewById(R.id.moblie);// 手机号
		et_code = (CleanEditText) findViewById(R.id.et_code);// 验证码
		mMoblieED.setOnNumeberChange(this);
		et_code.setOnNumeberChange(this);

		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_back);
		iv_back_image.setOnClickListener(this);

		btn_logon = (Button) findViewById(R.id.btn_logon);// 登录
		btn_logon.setOnClickListener(this);

		btn_send_code = (Button) findViewById(R.id.btn_send_code);// 发送验证码
		btn_send_code.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:// 回退
			finish();
			break;
		case R.id.btn_send_code:// 发送验证码
			sendGetCodeRequest();
			break;
		case R.id.btn_logon:// 登录
			sendLogonRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Countdown shown on the send-code button; each tick shows whole seconds by integer division
	 * (119400 ms shows 119), and onFinish re-enables the button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send_code.setEnabled(false);
			btn_send_code.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			btn_send_code.setText("重新获取验证码");
			btn_send_code.setEnabled(true);
		}
	}

	@Override
	public void onNumeberChange(View view, int numCount) {
		switch (view.getId()) {// 手机号输入监听
		case R.id.moblie:
			String etContext = mMoblieED.getText().toString();
			// A value made only of whitespace is cleared, so blanks cannot count toward the number
			// length.
			if (TextUtils.isEmpty(etContext.trim()) && etContext.length() != 0) {
				mMoblieED.setText("");
			}
			// At 11 or more the number counts as complete: focus moves to the code box and sending
			// is allowed, while login also needs a non-blank code. Below 11, both buttons are
			// disabled.
			if (numCount >= 11) {
				et_code.requestFocus();
				btn_send_code.setEnabled(true);
				if(et_code.getText().toString().trim().length()>=1){
					btn_logon.setEnabled(true);
				}
			} else {
				btn_send_code.setEnabled(false);
				btn_logon.setEnabled(false);;
			}
			break;
		case R.id.et_code:// 验证码输入监听
			// Login is enabled only when the code count is at least 1 and the trimmed number has
			// at least 11 characters, matching the mobile branch.
			if (numCount >= 1 && mMoblieED.getText().toString().trim().length()>=11) {
				btn_logon.setEnabled(true);
			} else {
				btn_logon.setEnabled(false);;
			}
			break;

		default:
			break;
		}
	}
	
	private void sendLogonRequest() {
		final String moblie = mMoblieED.getText().toString();
		String mobilecode = et_code.getText().toString();
		String url = "http://op.invite-service.example/interface/app/index.php?m=Api&c=User&a=login&format=json";

		RequestParams params = new RequestParams();
		params.put("format", "json");
		params.put("mobile", moblie);
		params.put("mobilecode", mobilecode);
		// The location lookup can throw; lac and cid are then sent as empty strings, while
		// mobile_type, which is added first, is kept.
		try {
			addLocationAndPhoneType(params);
		} catch (Exception e) {
			params.put("lac", "");
			params.put("cid", "");
			e.printStackTrace();
		}
		RequestParams params1 = new RequestParams();
		// All fields are serialized, DES3-encrypted and stripped of spaces, then sent as a single
		// token parameter.
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The parser's list holds the status, the message and, on success, the UserData at
				// index 2.
				ArrayList resultcode = ParserJSON.sendLogonRequest(content);
				String status = (String) resultcode.get(0);
				String contentStr = (String) resultcode.get(1);

				if (status.equals("1")) {

					// The user must be stored before sendBindInfoRequest, which reads
					// MyApplication.userData.id for its own token.
					MyApplication.userData = (UserData) resultcode.get(2);
					MyApplication.saveUserData();
					setLogonStat(true);
					sendBindInfoRequest();

					// The mobile number becomes the JPush alias with no tags; the callback result
					// is ignored.
					JPushInterface.setAliasAndTags(LogonActivity.this, moblie, null, new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tag) {

						}
					});

				} else {
					Toast.makeText(LogonActivity.this, contentStr, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Shown for every transport failure, whatever its cause.
				Toast.makeText(LogonActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	private void addLocationAndPhoneType(RequestParams params) throws Exception {
		String phonetype = android.os.Build.MODEL;
		params.put("mobile_type", phonetype);
		int lac = 0;
		int cid = 0;
		TelephonyManager mTelNet = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);// 获取网络服务
		// GPRS, EDGE and HSDPA are read as GSM cells (LAC and cell id), and CDMA, EVDO_0, EVDO_A
		// and 1xRTT as CDMA cells (network id and base station id). Any other type, such as LTE,
		// leaves both values at 0.
		int type = mTelNet.getNetworkType();
		if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE || TelephonyManager.NETWORK_TYPE_HSDPA == type) {
			GsmCellLocation location = (GsmCellLocation) mTelNet.getCellLocation();
			// GSM 网络获取LAC、CID的方式
			if (location == null) {
				// A missing cell location ends the lookup with an exception, which
				// sendLogonRequest turns into empty lac and cid values.
				throw new Exception("获取基站信息失败");
			}
			lac = location.getLac();
			cid = location.getCid();
		} else if (type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_EVDO_0 || type == TelephonyManager.NETWORK_TYPE_EVDO_A || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
			// CDMA 网络获取LAC、CID的方式
			CdmaCellLocation location1 = (CdmaCellLocation) mTelNet.getCellLocation();
			if (location1 == null) {
				throw new Exception("获取基站信息失败");
			}
			lac = location1.getNetworkId();
			cid = location1.getBaseStationId();

		}
		params.put("lac", lac + "");
		params.put("cid", cid + "");
	}

	private void sendGetCodeRequest() {
		String moblie = mMoblieED.getText().toString();
		// An empty number shows a prompt; the request is sent only when the text has exactly 11
		// characters, so other non-empty lengths do nothing.
		if (TextUtils.isEmpty(moblie)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
		if (moblie != null) {
			if (moblie.length() == 11) {
				String url = "http://op.invite-service.example/interface/app/index.php?m=api&c=User&a=sendMobileCode&format=json";
				RequestParams params = new RequestParams();
				params.put("format", "json");
				params.put("mobile", moblie);
				// Unlike login, this request sends plain parameters with type 1 and no token.
				params.put("type", "1");
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						ArrayList<String> resultcode = ParserJSON.sendVerificationCodeRequest(content);
						int code = Integer.parseInt(resultcode.get(0));
						String contentStr = resultcode.get(1);
						if (1 == code) {
							Toast.makeText(LogonActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
							// The countdown starts only after the server reports code 1, so a
							// failed send leaves the button usable.
							time.start();
						} else {
							Toast.makeText(LogonActivity.this, contentStr, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(LogonActivity.this, "请检查网络后重试...", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void sendBindInfoRequest() {
		String url = "http://op.invite-service.example/interface/app/index.php?m=Api&c=Index&a=bankcard";
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.userData.id);
		RequestParams params1 = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The success toast appears for every reply to this request, before its code is
				// checked.
				UIHelper.ToastImageMessage(LogonActivity.this, "登录成功", Toast.LENGTH_SHORT);
				ArrayList resultcode = ParserJSON.sendBingBackCardInfoRequest(content);
				int code = Integer.parseInt((String) resultcode.get(0));
				String contentStr = (String) resultcode.get(1);
				item = (BindBackCardInfo) resultcode.get(2);
				if (1 == code) {
					// With code 1, isbank 0 opens pay-method selection with the card info, 1 goes
					// home, and any other value shows the server message.
					if (item.isbank.equals("0")) {
						UIHelper.showSelectPayMethod(LogonActivity.this, item); 
					} else if (item.isbank.equals("1")) { 
						UIHelper.showHome(LogonActivity.this);  
					} else {
						Toast.makeText(LogonActivity.this, contentStr, Toast.LENGTH_SHORT).show();
					}   
				} else {
					Toast.makeText(LogonActivity.this, contentStr, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(LogonActivity.this, "请检查网络设置后,再次尝试绑定！", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
		});
	}

}
