package com.calrenia.litevitologoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static final String FOLDER = "Gallery203329/gallery_956720_666270_203329/";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity, as the phone does. */
	private ActivityController<Gallery203329> startGallery() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Gallery203329.class.getName(), launch.getComponent().getClassName());
		ActivityController<Gallery203329> controller = Robolectric.buildActivity(Gallery203329.class, launch).setup();
		waitForImages();
		return controller;
	}

	private static void waitForImages() throws Exception {
		ImageCache.loader.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ImageView thumbnail(Gallery203329 gallery, int position) {
		return (ImageView) gallery.recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	private static int colourOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
	}

	private static void assertColour(int expected, int actual) {
		assertEquals(expected >> 16 & 0xff, actual >> 16 & 0xff, 8);
		assertEquals(expected >> 8 & 0xff, actual >> 8 & 0xff, 8);
		assertEquals(expected & 0xff, actual & 0xff, 8);
	}

	private byte[] asset(String path) throws Exception {
		InputStream in = app.getAssets().open(path);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The context menu that a long-press on the thumbnail at this position shows. */
	private static ContextMenuBuilder contextMenu(Gallery203329 gallery, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		gallery.recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		return menu;
	}

	private static MenuItem wallpaperItem(Gallery203329 gallery, int position) {
		return contextMenu(gallery, position).getItem(0);
	}

	// Job 1 and 6: open the gallery.

	@Test
	public void launcherOpensGalleryWithOneThumbnailPerPhoto() throws Exception {
		Gallery203329 gallery = startGallery().get();

		Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
		assertEquals("Gallery", toolbar.getTitle().toString());
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

		// Robolectric's display is 320x470: min(106, 156) = 106, 320/106 rounds up to 4 columns of 80.
		assertEquals(4, ((GridLayoutManager) gallery.recycler.getLayoutManager()).getSpanCount());
		int[] colours = { 0xEF9A9A, 0xA5D6A7, 0x90CAF9 };
		assertEquals(colours.length, gallery.recycler.getAdapter().getItemCount());
		for (int i = 0; i < colours.length; i++) {
			ImageView thumbnail = thumbnail(gallery, i);
			assertEquals(80, thumbnail.getLayoutParams().width);
			assertNull(thumbnail.getTag());
			assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
			assertColour(colours[i], colourOf(thumbnail));
		}
		assertNotNull(gallery.findViewById(R.id.contentAdLayout));
	}

	@Test
	public void wallpaperReceiverLivesFromCreateToDestroy() throws Exception {
		ActivityController<Gallery203329> controller = startGallery();
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
	}

	@Test
	public void lateImageLandsOnlyOnViewStillWaitingForIt() {
		BitmapDrawable image = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		ImageView view = new ImageView(app);
		ImageLoadCallback callback = new ImageLoadCallback(view, FOLDER + "thumb_1.jpg");

		view.setTag(FOLDER + "thumb_2.jpg");	// rebound to another file meanwhile
		callback.onImageLoaded(image);
		assertNull(view.getDrawable());
		assertEquals(FOLDER + "thumb_2.jpg", view.getTag());

		view.setTag(FOLDER + "thumb_1.jpg");
		callback.onImageLoaded(image);
		assertEquals(image, view.getDrawable());
		assertNull(view.getTag());
	}

	// Job 2: open a photo.

	@Test
	public void tapOpensPhotoDetailAndUpReturns() throws Exception {
		Gallery203329 gallery = startGallery().get();
		gallery.recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

		Intent detail = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery203329_Content.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index_position", -1));

		Gallery203329_Content content = Robolectric.buildActivity(Gallery203329_Content.class, detail).setup().get();
		waitForImages();
		ImageView photo = (ImageView) content.findViewById(R.id.photo);
		assertEquals(320, photo.getDrawable().getIntrinsicWidth());
		assertEquals(240, photo.getDrawable().getIntrinsicHeight());
		assertColour(0x2E7D32, colourOf(photo));
		assertEquals(android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP,
				content.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

		shadowOf(content).clickMenuItem(android.R.id.home);
		assertTrue(content.isFinishing());
	}

}
