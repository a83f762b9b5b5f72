/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, either a drawable resource
 * (turned into a bitmap when first needed, with the map view's Context) or a bitmap the app made.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
	private final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** A descriptor of the same image that does not share this one's bitmap. */
	synchronized BitmapDescriptor copy() {
		if (resId != 0 || bitmap == null || bitmap.isRecycled()) return new BitmapDescriptor(resId, null);
		return new BitmapDescriptor(0, bitmap.copy(Bitmap.Config.ARGB_8888, false));
	}

	synchronized Bitmap get(Context context) {
		if (bitmap == null && resId != 0) {
			Drawable d = context.getDrawable(resId);
			if (d instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) d).getBitmap();
			} else {
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(bitmap));
			}
		}
		return bitmap;
	}

	/** Frees a bitmap the app handed over; a resource image is only dropped (it may be shared). */
	public synchronized void recycle() {
		if (resId == 0 && bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
