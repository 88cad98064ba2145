/*
 * Shows one photo full size: the intent's index picks the file, and the shared image cache returns
 * it at once or hands it to the callback later.
 */
package com.calrenia.litevitologoapp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the full photo at the index_position extra of Gallery203329_photo_files.
 */
public class Gallery203329_Content extends AndromoActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery203329_activity_title);
		
		String photos[] = getResources().getStringArray(R.array.Gallery203329_photo_files);
		// Without the index_position extra, the first photo is shown.
		String filename = "Gallery203329/gallery_956720_666270_203329/" + photos[getIntent().getIntExtra("index_position", 0)];
		ImageView photo = (ImageView) findViewById(R.id.photo);
		// The tag is set before the cache call, so a late callback finds the view still waiting
		// for this file.
		photo.setTag(filename);
		BitmapDrawable image = ImageCache.from(this).get(filename, new ImageLoadCallback(photo, filename));
		if (image != null) {
			photo.setImageDrawable(image);
			photo.setTag(null);
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_detail_main);
	}
}
