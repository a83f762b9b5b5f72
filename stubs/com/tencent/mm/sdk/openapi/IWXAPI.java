/*
 * Stand-in for the WeChat SDK's IWXAPI. WeChat (the host app) is not on this device: nothing can
 * be sent to it. A response reaches the app as an Intent carrying the two extras below, which
 * handleIntent hands to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** int extra: the response's command type (5 = pay). */
	String EXTRA_RESP_TYPE = "wxapi_resp_type";
	/** int extra: the response's errCode (0 ok, -2 cancelled; -1 when absent). */
	String EXTRA_RESP_ERRCODE = "wxapi_resp_errcode";

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
