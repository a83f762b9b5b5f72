/*
 * Whenever a broadcast reaches this receiver, it creates a WeChat API object for the context,
 * registers the app id with it, and shows a toast saying registration is under way.
 */
package com.bravolix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravolix.utils.UIHelper;

/*
 * 微信分享接口广播接收器
 * */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api= WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		UIHelper.ToastMessage(context, "微信正在注册了");
	}

}
