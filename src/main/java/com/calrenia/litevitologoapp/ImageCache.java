package com.calrenia.litevitologoapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images decoded from the app's assets, kept in one cache for the whole app.
 */
public class ImageCache {
	private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String assetPath, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** Decodes one asset at a time, off the main thread. */
	static final ExecutorService loader = Executors.newSingleThreadExecutor();
	
	private final Resources resources;
	
	private ImageCache(Context context) {
		resources = context.getApplicationContext().getResources();
	}
	
	public static ImageCache from(Context context) {
		return new ImageCache(context);
	}
	
	/**
	 * Returns the cached image at once, or null while the asset is decoded in the background; the
	 * decoded image is then cached and handed to the callback on the main thread.
	 */
	public BitmapDrawable get(final String assetPath, final ImageLoadCallback callback) {
		Bitmap bitmap = bitmaps.get(assetPath);
		if (bitmap != null) {
			return new BitmapDrawable(resources, bitmap);
		}
		
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = decode(assetPath);
				if (loaded == null) {
					return;
				}
				bitmaps.put(assetPath, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(new BitmapDrawable(resources, loaded));
					}
				});
			}
		});
		return null;
	}
	
	private Bitmap decode(String assetPath) {
		try {
			InputStream in = resources.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
