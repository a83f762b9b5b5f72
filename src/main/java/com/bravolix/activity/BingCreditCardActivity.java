/*
 * Shows the signed-in user's bound bank card, or a prompt to bind one, from data fetched afresh on
 * each resume. sendBindInfoRequest posts the encrypted user id. Its success callback stores the
 * parsed BindBackCardInfo in item and calls updataView, which switches between the pay_credit and
 * pay_no_credit panels. The bind button goes through actuallybindYiBao, which reads the same item,
 * so the bind page opens only after a successful load. The title-bar action opens the binding
 * instructions in a web page screen.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriro.bravolix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.BindBackCardInfo;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.NetUrlManager;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;

import java.util.ArrayList;

/**
 * Implements OnClickListener so initView can register the activity itself for the back arrow, the
 * instructions link and the bind button.
 */
public class BingCreditCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private TextView tv_right;
	private RelativeLayout pay_credit;
	private LinearLayout pay_no_credit;

	private TextView tv_back_name;
	private TextView tv_cardNum;
	private ImageView iv_bank_logo;

	private Button btn_goto_bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_credit_card);
		initView();
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("信用卡");
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("绑卡说明");
		tv_right.setOnClickListener(this);
		pay_credit = (RelativeLayout) findViewById(R.id.pay_credit);
		pay_no_credit = (LinearLayout) findViewById(R.id.pay_no_credit);
		tv_back_name = (TextView) findViewById(R.id.tv_back_name);
		tv_cardNum = (TextView) findViewById(R.id.tv_cardNum);
		btn_goto_bind = (Button) findViewById(R.id.btn_goto_bind);
		btn_goto_bind.setOnClickListener(this);
		iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
	}

	/**
	 * Fetching in onResume rather than onCreate means that coming back from the bind page queries
	 * the server again and refreshes the panels.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sendBindInfoRequest();
	}

	private boolean isBindCard() {
		String bankno = MyApplication.userData.cardno;
		if (TextUtils.isEmpty(bankno)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 发送获取绑定卡信息请求
	 */
	private void sendBindInfoRequest() {
		startProgressDialog("加载中，请稍后...");
		String url = "http://op.parkapp.example/interface/parkapp/index.php?m=Api&c=Index&a=bankcard";
		// The plain params are never posted. Their toString form is DES3-encrypted, spaces are
		// stripped, and the result is sent as the single token field.
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.userData.id);
		RequestParams tokenParams = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(
				" ", "");
		tokenParams.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, tokenParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				stopProgressDialog();
				ArrayList resultcode = ParserJSON
						.sendBingBackCardInfoRequest(content);
				// Index 0 is read as the status and index 1 as the server message. Index 2 is cast
				// to BindBackCardInfo only inside the status "1" branch.
				String status = (String) resultcode.get(0);
				String contentStr = (String) resultcode.get(1);
				if (status.equals("1")) {
					item = (BindBackCardInfo) resultcode.get(2);
					// An isbank of "0" shows the unbound prompt and "1" shows the card panel; any
					// other value leaves both panels as they were.
					if (item.isbank.equals("0")) {
						updataView(false);
					} else if (item.isbank.equals("1")) {
						updataView(true);
					}
				} else {
					Toast.makeText(BingCreditCardActivity.this, contentStr, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(BingCreditCardActivity.this,
						"请检查网络设置后,再次尝试绑定！", 0).show();
				stopProgressDialog();
			}
		});
	}

	/**
	 * Card info from the latest status "1" response. It is null until such a response arrives and
	 * is never cleared, so actuallybindYiBao uses it to tell whether loading has finished.
	 */
	BindBackCardInfo item;

	protected void updataView(boolean isBind) {
		if (!isBind) {
			pay_credit.setVisibility(View.GONE);
			pay_no_credit.setVisibility(View.VISIBLE);
		} else {
			pay_no_credit.setVisibility(View.GONE);
			pay_credit.setVisibility(View.VISIBLE);
			tv_back_name.setText(item.bank);
			// Only the last four characters are shown, so cardno needs at least four. For example,
			// "6222021234" has length 10, and subSequence(6, 10) gives "1234".
			int length = item.cardno.length();
			String subCardNum = (String) item.cardno
					.subSequence(length - 4, length);
			tv_cardNum.setText("尾号：" + subCardNum);
			ImageLoader.getInstance().displayImage(item.url, iv_bank_logo);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:
			finish();
			break;

		case R.id.tv_right:
			String bindCardUrl;
			// Without userData the instructions page opens with no uid; otherwise
			// NetUrlManager.addUid attaches the user's id to the same address.
			if (userData == null) {
				bindCardUrl = "http://wap.parkapp.example/index.php?m=Api&c=Driver&a=bing";
			} else {
				bindCardUrl = NetUrlManager.addUid(
						"http://wap.parkapp.example/index.php?m=Api&c=Driver&a=bing",
						userData.id);

			}

			UIHelper.showH5Activity(BingCreditCardActivity.this, "绑卡说明",
					bindCardUrl, null);
			break;
		case R.id.btn_goto_bind:
			// 去绑卡页面
			actuallybindYiBao();
			break;

		default:
			break;
		}

	}

	private void actuallybindYiBao() {
		// Before the first successful load there is no trade number or price, so the user is asked
		// to wait and tap again.
		if (item == null) {
			UIHelper.ToastMessage(BingCreditCardActivity.this, "加载中，稍后再点击");
		} else {
			// The price is sent in hundredths as a string: "12.5" becomes 12.5 * 100 = 1250.0,
			// which rounds to 1250 and then becomes "1250".
			UIHelper.showBindCardH5Activity(this, item.out_trade_no, ""
					+ (int) Math.round(Float.parseFloat(item.price) * 100),
					MyApplication.userData.id);
		}

	}

}
