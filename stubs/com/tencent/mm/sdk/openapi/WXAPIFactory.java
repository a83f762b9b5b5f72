/* Stand-in for the WeChat SDK's WXAPIFactory: gives the IWXAPI of a device without WeChat. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			// Always false and sends nothing, unlike the SDK, which passes the request to WeChat.
			public boolean sendReq(BaseReq req) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) return false;
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0), intent.getIntExtra(EXTRA_RESP_ERRCODE, -1)));
				return true;
			}
		};
	}
}
