/* Stand-in for the app's forked Volley ImageLoader (com.android.volley.toolbox.ImageLoader; it
 * shadows the class in the Volley jar): the stock members the app uses plus the fork's
 * ImageNullListener, ImageErrorListener and GetImageErrorListener with their getImageListener
 * overloads. A bitmap is taken from the ImageCache, or else fetched with Volley's own
 * ImageRequest and delivered on the main thread through the queue's normal delivery. */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageLoader {

	/** A memory cache for loaded bitmaps, keyed by URL. */
	public interface ImageCache {
		Bitmap getBitmap(String url);

		void putBitmap(String url, Bitmap bitmap);
	}

	/**
	 * Called once at once (isImmediate true; the bitmap is null unless cached) and, when the
	 * bitmap was not cached, again with the fetched bitmap, or onErrorResponse if the fetch fails.
	 */
	public interface ImageListener extends Response.ErrorListener {
		void onResponse(ImageContainer response, boolean isImmediate);
	}

	/** Told whether the bitmap is still missing (true) or has been set (false). */
	public interface ImageNullListener {
		void handle(boolean bitmapIsNull, Object obj);
	}

	/** Told that the load failed. */
	public interface ImageErrorListener {
		void handle(Object obj);
	}

	/** Told that the load failed. */
	public interface GetImageErrorListener {
		void handle();
	}

	/** The state of one load. */
	public class ImageContainer {
		private Bitmap mBitmap;

		ImageContainer(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	private final RequestQueue mRequestQueue;
	private final ImageCache mCache;

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		mRequestQueue = queue;
		mCache = imageCache;
	}

	/** Shows defaultImageResId until the bitmap arrives, and errorImageResId if the load fails. */
	public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
			final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}

	/**
	 * Sets the bitmap when it arrives and then calls nullListener.handle(false, obj); while the
	 * bitmap is missing it calls nullListener.handle(true, obj). A failed load calls
	 * errorListener.handle(obj).
	 */
	public static ImageListener getImageListener(final ImageView view, final Object obj,
			final ImageNullListener nullListener, final ImageErrorListener errorListener) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.handle(obj);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					nullListener.handle(false, obj);
				} else {
					nullListener.handle(true, obj);
				}
			}
		};
	}

	/** Shows defaultImageResId until the bitmap arrives; a failed load calls errorListener.handle(). */
	public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
			final GetImageErrorListener errorListener) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.handle();
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}

	/** Loads the image at requestUrl; call on the main thread. */
	public ImageContainer get(final String requestUrl, final ImageListener listener) {
		// The cache is keyed by the bare URL here, while Volley's ImageLoader keys it by URL, size
		// and scale type, throws when not called on the main thread and joins duplicate requests
		// already in flight; this stub does none of these.
		Bitmap cached = mCache.getBitmap(requestUrl);
		if (cached != null) {
			ImageContainer container = new ImageContainer(cached);
			listener.onResponse(container, true);
			return container;
		}
		final ImageContainer container = new ImageContainer(null);
		listener.onResponse(container, true);
		mRequestQueue.add(new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				mCache.putBitmap(requestUrl, bitmap);
				container.mBitmap = bitmap;
				listener.onResponse(container, false);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, listener));
		return container;
	}
}
