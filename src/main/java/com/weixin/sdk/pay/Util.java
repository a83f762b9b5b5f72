/*
 * Turns a bitmap into lossless PNG bytes, optionally recycling the bitmap once it has been
 * written.
 */
package com.weixin.sdk.pay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 位图转为 PNG 字节数组，needRecycle 为 true 时回收位图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG ignores the quality value, so 100 changes nothing.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
