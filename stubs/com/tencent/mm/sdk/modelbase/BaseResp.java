/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (command type 5 = pay; errCode 0 ok, -2 cancelled). */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	private final int type;
	public int errCode;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
