package com.calrenia.litevitologoapp;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts an image that arrives later on its view, as long as the view still waits for that file.
 */
public class ImageLoadCallback {
	private final ImageView view;
	private final String filename;
	
	public ImageLoadCallback(ImageView view, String filename) {
		this.view = view;
		this.filename = filename;
	}
	
	public void onImageLoaded(BitmapDrawable image) {
		// The view's tag names the file it waits for; a view rebound to another file keeps its tag.
		if (filename.equals(view.getTag())) {
			view.setImageDrawable(image);
			view.setTag(null);
		}
	}
}
