/*
 * Starts a WeChat payment in two steps inside an AsyncTask. The background step joins the order
 * fields into one string, passes it through DES3Utils.DESEncryption, posts the result as a form
 * field to the prepay endpoint, and takes the data object from the JSON reply. The UI-thread step
 * copies that object into a PayReq and sends it through the application's WeChat API. Any failure
 * in the background step yields null, and then no request is sent.
 */
package com.weixin.sdk.pay;

import android.os.AsyncTask;

import com.bravolix.utils.DES3Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.velriro.bravolix.application.MyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 微信支付：先向服务器请求预支付参数，再发起支付请求
 */
public class WeiXinPay {

	private static final String PREPAY_URL = "http://op.parking.example/interface/app/index.php?m=Api&c=Index&a=wxprepay";

	public static class GetPrepayIdTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Joined in the order body, uid, orderid, price into the string that becomes the token.
		 */
		private String body, uid, orderId, price;

		public GetPrepayIdTask(String body, String uid, String orderId, String price) {
			this.body = body;
			this.uid = uid;
			this.orderId = orderId;
			this.price = price;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String token = DES3Utils.DESEncryption("body=" + body + "&uid=" + uid + "&orderid=" + orderId + "&price=" + price);
				HttpURLConnection conn = (HttpURLConnection) new URL(PREPAY_URL).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// The only form field: the token, URL-encoded.
				out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
				out.close();
				// The \A delimiter makes next() return the whole reply as one piece. An empty
				// reply becomes "", which the JSONObject parse rejects, ending in the catch.
				Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				String content = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
				// Throws when the reply has no data object, which also leads to the null return.
				return new JSONObject(content).getJSONObject("data");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			// Null marks a failed request, so no payment is started.
			if (data == null) {
				return;
			}
			PayReq req = new PayReq();
			// optString returns an empty string for a missing key rather than throwing, so a
			// partial reply still builds a request.
			req.appId = data.optString("appid");
			req.partnerId = data.optString("partnerid");
			req.prepayId = data.optString("prepayid");
			req.nonceStr = data.optString("noncestr");
			req.timeStamp = data.optString("timestamp");
			req.packageValue = data.optString("package");
			req.sign = data.optString("sign");
			MyApplication.getInstance().getWeiXinApi().sendReq(req);
		}
	}
}
