/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps a drawable resource or a bitmap as a marker image. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	/** Needs no Context (the app calls it from field initialisers); the image is read when first drawn. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(0, bitmap);
	}
}
