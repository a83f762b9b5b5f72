package com.bravolix.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Marker bitmaps by key, held up to 4 MB.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache() {
		super(4 * 1024 * 1024);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
