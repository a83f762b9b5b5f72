/*
 * Shows a card balance page in a WebView, using a scanned address passed in the "scanResult"
 * extra. initdata must run before initView, because initView loads url and initdata is what builds
 * it. It appends "&type=2" and, when a user is signed in, "&uid=" with the user's id.
 * MyWebViewClient hides the loading overlay when a page finishes. The title-bar link and the login
 * button both open the login dialog.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.data.UserData;
import com.bravolix.utils.UIHelper;

/*
 * 查询快停卡余额
 */
public class CardRemainMoneyActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "LogonActivity";

	private RelativeLayout loading_container;
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private TextView tv_right;
	private Button btn_to_logon;

	private RelativeLayout logon_layout;
	private LinearLayout un_logon_layout;

	private WebView contentWebView;
	/**
	 * Copied from MyApplication.userData once in initdata, so a login made while this screen is
	 * open does not change it here.
	 */
	private UserData userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_remain_money);
		initdata();
		initView();
	}

	private String url;

	private void initdata() {
		userData = MyApplication.userData;
		Intent intent = getIntent();
		if (intent != null) {
			String scanUrlStr = intent.getStringExtra("scanResult");
			Log.e("CardRemainMoneyActivity", "原始：" + scanUrlStr);
			if (userData != null) {
				// The scanned value is expected to carry a query already, since the extras are
				// joined with & and not ?. For example, a value ending "?c=7" with user id 42
				// becomes "?c=7&type=2&uid=42".
				url = scanUrlStr + "&type=2" + "&uid=" + userData.id;
			} else {
				url = scanUrlStr + "&type=2";
			}
			Log.e("CardRemainMoneyActivity", "拼接后：" + url);
		}
	}

	private void initView() {
		loading_container = (RelativeLayout) findViewById(R.id.loading_container);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("快停卡余额");
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_back);
		iv_back_image.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.quick_login);
		tv_right.setOnClickListener(this);
		btn_to_logon = (Button) findViewById(R.id.btn_to_logon);
		btn_to_logon.setOnClickListener(this);

		logon_layout = (RelativeLayout) findViewById(R.id.logon_layout);
		un_logon_layout = (LinearLayout) findViewById(R.id.un_logon_layout);
		// When a user is signed in, the quick-login link is hidden with INVISIBLE, which keeps its
		// space in the title bar.
		if (userData != null) {
			tv_right.setVisibility(View.INVISIBLE);
		} else {
			tv_right.setVisibility(View.VISIBLE);
		}

		contentWebView = (WebView) findViewById(R.id.webview);
		/**
		 * 设置网页支持可以和js 交互
		 */
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.loadUrl(url);
		/**
		 * 设置是否加载完成对话框快要关闭的时候
		 */
		contentWebView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		// The login button closes this screen after opening the dialog. The title-bar link leaves
		// the screen open behind the dialog.
		case R.id.btn_to_logon:
			UIHelper.showLoginDialog(CardRemainMoneyActivity.this);
			finish();
			break;
		case R.id.tv_right:
			UIHelper.showLoginDialog(CardRemainMoneyActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Only onPageFinished adds behaviour; the other overrides just defer to WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The overlay is made invisible rather than removed, so it keeps its place in the
			// layout.
			loading_container.setVisibility(View.INVISIBLE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}

}
