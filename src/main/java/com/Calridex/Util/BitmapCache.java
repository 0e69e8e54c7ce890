/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader. The loader asks getBitmap before
 * fetching and hands each decoded result to putBitmap, and the LruCache evicts the least recently
 * used entries once their summed byte sizes pass MAX_BYTES.
 */
package com.Calridex.Util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for Volley's ImageLoader, keyed by the loader's cache key and bounded by the
 * bitmaps' size in bytes.
 */
public class BitmapCache implements ImageCache {
	/** 10 MB per cache; each screen that loads images makes its own. */
	private static final int MAX_BYTES = 10 * 1024 * 1024;
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		cache = new LruCache<String, Bitmap>(MAX_BYTES) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs each entry in bytes so the limit bounds memory, not count; e.g. a 100x100
				// ARGB_8888 bitmap has 400 row bytes and counts 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
