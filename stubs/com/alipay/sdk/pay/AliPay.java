/*
 * Stand-in for the app's Alipay wrapper (billing through the Alipay client, which can't be had
 * here): every payment ends unpaid. On a background thread it sends the handler message 1 with
 * the result string of a payment not made (resultStatus 4000).
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String UNPAID = "resultStatus={4000};memo={订单支付失败：本机没有支付宝};result={}";
	private static final AliPay INSTANCE = new AliPay();

	public static AliPay getAliPay() {
		return INSTANCE;
	}

	public void pay(Handler handler, Activity activity, String subject, String body, String price, String orderId) {
		new Thread(() -> handler.sendMessage(handler.obtainMessage(1, UNPAID))).start();
	}
}
