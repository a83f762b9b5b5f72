/*
 * Shows an invitation page and lets the signed-in user share a personal invite link. On creation
 * the activity posts an encrypted token built from the user id into a WebView, and it hides the
 * loading overlay when the page finishes. Each share button builds a link from a channel type plus
 * the user id. It then passes that link to the WX share API (chat or timeline), to the SMS
 * composer, or to a QR bitmap shown in a dialog. MyApplication's user data must be set before this
 * screen opens, because both the token and every link read its id.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velriro.bravolix.application.MyApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.bravolix.net.NetUrlManager;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.UIHelper;
import com.weixin.sdk.pay.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "LogonActivity";

	private SharedPreferences preferences;
	private ImageView iv_back_image;
	private TextView tv_title_text;
	private TextView center_share_weixin;
	private TextView center_share_circlefriend;
	private TextView center_share_message;
	private TextView center_share_erweima;
	private boolean isFriend;
	private WebView contentWebView;
	private RelativeLayout loading_container;
	
	private TextView tv_right;
	
	/**
	 * Channel codes that getShareUrl writes as the first path characters of the share link; 1 and
	 * 2 also select the WX scene, 3 feeds the QR dialog and 4 the SMS body.
	 */
	private static final int TYPE_FRIEND = 1;
	private static final int TYPE_WEIXIN = 2;
	private static final int TYPE_ERWEIMA = 3;
	private static final int TYPE_SMS = 4;

	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("邀请说明");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText("邀请好友");
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setImageResource(R.drawable.ic_back);
		iv_back_image.setOnClickListener(this);

		center_share_weixin = (TextView) findViewById(R.id.center_share_weixin);
		center_share_weixin.setOnClickListener(this);

		center_share_circlefriend = (TextView) findViewById(R.id.center_share_circlefriend);
		center_share_circlefriend.setOnClickListener(this);

		center_share_message = (TextView) findViewById(R.id.center_share_message);
		center_share_message.setOnClickListener(this);

		center_share_erweima = (TextView) findViewById(R.id.center_only_code);
		center_share_erweima.setOnClickListener(this);

		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);

		WebSettings setting = contentWebView.getSettings();
		setting.setPluginState(WebSettings.PluginState.ON);


		// The uid is serialized through RequestParams, encrypted with DES3Utils and stripped of
		// spaces, which gives the token the invitation page is loaded with.
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.userData.id);
		String token = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		
		try {
			RequestParams postParams =new RequestParams();
			// The token is URL-encoded because it travels in a form-style POST body, so reserved
			// characters in the ciphertext survive intact.
			postParams.add("token", URLEncoder.encode(token, "UTF-8"));
			String url = "http://wap.invite-service.example/index.php?m=Api&c=Driver&a=invitation";
			byte[] data = postParams.toString().getBytes();
			// postUrl sends the encoded parameters as the POST body; the encoding exception can
			// only come from an unknown charset name, so with UTF-8 the catch is not expected to
			// run.
			contentWebView.postUrl(url, data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The client is attached after postUrl and loading_container is looked up after that; both
		// still come before onPageFinished, because that callback is delivered on the main thread
		// after initView returns.
		contentWebView.setWebViewClient(new MyWebViewClient());
		loading_container = (RelativeLayout) findViewById(R.id.loading_container);

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:// 回退
			finish();
			break;
		case R.id.center_share_circlefriend:// 微信朋友圈
			// isFriend records the last chosen WX target; true selects the timeline scene and link
			// type 1.
			isFriend = true;
			goToWeiXin(isFriend);
			break;
		case R.id.center_share_weixin:// 微信
			isFriend = false;
			goToWeiXin(isFriend);
			break;

		case R.id.center_only_code:// 二维码
			// QR flow: link type 3 is encoded into a bitmap of at least 500 by 500; generateQRCode
			// returns null when encoding fails, and that value goes to the dialog unchanged.
			String url = getShareUrl(TYPE_ERWEIMA);
			Bitmap qrcode = generateQRCode(url);
			UIHelper.showAlertDialogBitmap(this, qrcode);
			break;
		case R.id.center_share_message:// 短信
			String smsurl = getShareUrl(TYPE_SMS);
			sendSMS(smsurl);
			break;
		case R.id.tv_right:// 邀请说明
			// The explanation page receives the uid through NetUrlManager.addUid and opens in the
			// app's H5 screen, titled like the right-hand button.
			String remailDescUrl = NetUrlManager.addUid("http://wap.invite-service.example/index.php?m=Api&c=Driver&a=invi", MyApplication.getInstance().userData.id);
			UIHelper.showH5Activity(this, "邀请说明", remailDescUrl, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享到微信好友或朋友圈
	 */
	private void goToWeiXin(boolean isfriend) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = isfriend?getShareUrl(TYPE_FRIEND):getShareUrl(TYPE_WEIXIN);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = isfriend ? "你停车，我买单，分享越多，领的越多，赶紧加入吧！" : "停车快，找快停！";
		msg.description = "你停车，我买单，分享越多，领的越多，赶紧加入吧！";
		// The share icon is scaled to a 120 by 120 thumbnail before being turned into bytes for
		// thumbData; the decoded full-size bitmap is recycled once it has been scaled.
		final int WX_THUMB_SIZE = 120;
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.weixin_share_icon);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction ids are the type prefix followed by the millisecond clock, so requests sent
		// at different moments get different ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneTimeline posts to the timeline when isfriend is true; otherwise WXSceneSession
		// sends the link into a chat.
		req.scene = isfriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		MyApplication.getInstance().getWeiXinApi().sendReq(req);
	}

	/**
	 * 获取连接
	 * 
	 * @param type
	 *            要分享的渠道，1是微信朋友圈，2是微信好友，3是二维码，4是短信
	 * @return
	 */
	private String getShareUrl(int type) {
		String uid = MyApplication.getInstance().userData.id;
		String url = "http://op.invite-service.example/s/%d%s";
		// The type is formatted with %d and the uid is appended with no separator: type 3 and uid
		// 42 give the path /s/342.
		String shareUrl = String.format(url, type, uid);
		return shareUrl;
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond clock as the id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void sendSMS(String shareurl) {
		// smsto: with no number lets the user pick a recipient; the body carries the slogan
		// followed by the share link.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", String.format("停车快，找快停！赶紧加入吧 %s", shareurl));
		startActivity(intent);
	}

	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row-major, so module (i, j) maps to index i + j*w; in a 500-wide
		// matrix, (2, 1) lands at 502. Set modules become black and the rest white.
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}

		// RGB_565 has no alpha, which is enough for a two-colour code and uses half the memory of
		// ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private Bitmap generateQRCode(String content) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// 500 by 500 is a minimum; the writer may return a larger matrix, which is why
			// bitMatrix2Bitmap reads the actual width and height.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
			bitmap = bitMatrix2Bitmap(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Only onPageFinished adds behaviour; the other overrides just delegate to WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// INVISIBLE hides the overlay but keeps its layout space; nothing here shows it again
			// on later loads inside the view.
			loading_container.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
