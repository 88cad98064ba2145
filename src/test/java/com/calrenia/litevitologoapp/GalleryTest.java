/*
 * Robolectric tests that drive the gallery as a user would: launching from the manifest, tapping a
 * thumbnail to reach the detail screen, long-pressing for the context menu, setting a photo as
 * wallpaper under different permission and device conditions, and sharing through
 * FileAssetProvider. Most tests begin with startGallery, which also waits for the shared
 * single-thread image loader and then the main looper, so thumbnails are drawn before any
 * assertion. Three wallpaper tests register an in-memory MediaProvider under the media authority
 * and grant storage permission first.
 */
package com.calrenia.litevitologoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
	/**
	 * Asset folder for both thumbnails and photos; it is also the share URI's path after the
	 * authority.
	 */
	private static final String FOLDER = "Gallery203329/gallery_956720_666270_203329/";

	private Application app;

	@Before
	public void setUp() {
		// The application Robolectric builds from the app's manifest and resources; its package
		// manager, assets and content resolver serve every test.
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity, as the phone does. */
	private ActivityController<Gallery203329> startGallery() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Asserting the component checks that the manifest's launcher entry points at the gallery,
		// not just that the class exists.
		assertEquals(Gallery203329.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the list lays out its
		// first thumbnails and queues their decodes.
		ActivityController<Gallery203329> controller = Robolectric.buildActivity(Gallery203329.class, launch).setup();
		waitForImages();
		return controller;
	}

	private static void waitForImages() throws Exception {
		// An empty task on the single-thread loader runs only after every decode queued before it,
		// so get() waits for all of them; idling the main looper then runs the callbacks those
		// decodes posted.
		ImageCache.loader.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ImageView thumbnail(Gallery203329 gallery, int position) {
		// Only laid-out positions have a view holder; any other position returns null and this
		// line throws.
		return (ImageView) gallery.recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	private static int colourOf(ImageView view) {
		// Samples pixel (4, 4), so the drawable must be a BitmapDrawable at least 5 pixels wide
		// and high.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
	}

	/**
	 * Compares red, green and blue separately, each within 8, because JPEG decoding shifts colours
	 * slightly; alpha is ignored. For expected 0xEF9A9A the red byte is 239, so any actual red
	 * from 231 to 247 passes.
	 */
	private static void assertColour(int expected, int actual) {
		// Shift binds tighter than &, so this reads (x >> 16) & 0xff, the red byte.
		assertEquals(expected >> 16 & 0xff, actual >> 16 & 0xff, 8);
		assertEquals(expected >> 8 & 0xff, actual >> 8 & 0xff, 8);
		assertEquals(expected & 0xff, actual & 0xff, 8);
	}

	private byte[] asset(String path) throws Exception {
		// Raw asset bytes, so copies on disk and shared streams can be compared byte for byte.
		InputStream in = app.getAssets().open(path);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The context menu that a long-press on the thumbnail at this position shows. */
	private static ContextMenuBuilder contextMenu(Gallery203329 gallery, int position) {
		// Builds the menu the framework would pass on a long-press by asking the item view to fill
		// it directly.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		gallery.recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		return menu;
	}

	private static MenuItem wallpaperItem(Gallery203329 gallery, int position) {
		// Item 0 is the wallpaper entry, as longPressShowsWallpaperAndShareItems checks.
		return contextMenu(gallery, position).getItem(0);
	}

	// Job 1 and 6: open the gallery.

	@Test
	public void launcherOpensGalleryWithOneThumbnailPerPhoto() throws Exception {
		Gallery203329 gallery = startGallery().get();

		Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
		assertEquals("Gallery", toolbar.getTitle().toString());
		// The launcher screen shows no Up, while the detail test expects Up there.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

		// Robolectric's display is 320x470: min(106, 156) = 106, 320/106 rounds up to 4 columns of 80.
		assertEquals(4, ((GridLayoutManager) gallery.recycler.getLayoutManager()).getSpanCount());
		// One expected colour per photo, in adapter order; the array length also fixes the
		// adapter's size.
		int[] colours = { 0xEF9A9A, 0xA5D6A7, 0x90CAF9 };
		assertEquals(colours.length, gallery.recycler.getAdapter().getItemCount());
		for (int i = 0; i < colours.length; i++) {
			ImageView thumbnail = thumbnail(gallery, i);
			// Each thumbnail takes the 80-pixel column width.
			assertEquals(80, thumbnail.getLayoutParams().width);
			// A null tag means the decoded image reached this view and cleared its waiting mark.
			assertNull(thumbnail.getTag());
			// Intrinsic width checks the drawable is the decoded image, whatever the 80-pixel
			// view's size.
			assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
			assertColour(colours[i], colourOf(thumbnail));
		}
		// The content-ad container is present in the layout whether or not anything fills it.
		assertNotNull(gallery.findViewById(R.id.contentAdLayout));
	}

	@Test
	public void wallpaperReceiverLivesFromCreateToDestroy() throws Exception {
		ActivityController<Gallery203329> controller = startGallery();
		// A receiver for ACTION_WALLPAPER_CHANGED exists once setup ends and is gone after
		// destroy, so none outlives the activity.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
	}

	@Test
	public void lateImageLandsOnlyOnViewStillWaitingForIt() {
		// The callback is called directly, with no cache or thread, to test only its tag check.
		BitmapDrawable image = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		ImageView view = new ImageView(app);
		ImageLoadCallback callback = new ImageLoadCallback(view, FOLDER + "thumb_1.jpg");

		view.setTag(FOLDER + "thumb_2.jpg");	// rebound to another file meanwhile
		callback.onImageLoaded(image);
		// The tag names another file, so the image is dropped and the tag kept.
		assertNull(view.getDrawable());
		assertEquals(FOLDER + "thumb_2.jpg", view.getTag());

		// Once the tag matches again, the image is set and the tag cleared.
		view.setTag(FOLDER + "thumb_1.jpg");
		callback.onImageLoaded(image);
		assertEquals(image, view.getDrawable());
		assertNull(view.getTag());
	}

	// Job 2: open a photo.

	@Test
	public void tapOpensPhotoDetailAndUpReturns() throws Exception {
		Gallery203329 gallery = startGallery().get();
		// Position 1 is the second photo; its index travels as the index_position extra.
		gallery.recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

		Intent detail = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery203329_Content.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index_position", -1));

		// Built from the exact intent the gallery sent, as the system would start it.
		Gallery203329_Content content = Robolectric.buildActivity(Gallery203329_Content.class, detail).setup().get();
		waitForImages();
		ImageView photo = (ImageView) content.findViewById(R.id.photo);
		// The detail screen shows the full 320 by 240 photo, not the 96-wide thumbnail.
		assertEquals(320, photo.getDrawable().getIntrinsicWidth());
		assertEquals(240, photo.getDrawable().getIntrinsicHeight());
		assertColour(0x2E7D32, colourOf(photo));
		assertEquals(android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP,
				content.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

		// Up goes through onBackPressed in AndromoActivity, which finishes this screen.
		shadowOf(content).clickMenuItem(android.R.id.home);
		assertTrue(content.isFinishing());
	}

	// Job 3: context menu.

	@Test
	public void longPressShowsWallpaperAndShareItems() throws Exception {
		Gallery203329 gallery = startGallery().get();
		ContextMenuBuilder menu = contextMenu(gallery, 2);

		assertEquals("Photo", menu.getHeaderTitle().toString());
		assertEquals(2, menu.size());
		// The group picks the action (1 for wallpaper, 3 for share) and the item id carries the
		// long-pressed position, here 2.
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals("Share", menu.getItem(1).getTitle().toString());
		assertEquals(2, menu.getItem(0).getItemId());
		assertEquals(2, menu.getItem(1).getItemId());

		// An item without a position does nothing.
		assertFalse(gallery.onContextItemSelected(menu.add(1, -1, 0, "none")));
		// No permission request proves the handler stopped before the wallpaper path.
		assertNull(shadowOf(gallery).getLastRequestedPermission());
	}

	// Job 4: set as wallpaper.

	/** The media provider as Android runs it for an app that targets 28: rows keep their _data path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Paths in insertion order; a row's _ID is its index plus one, matching the URI insert
		 * returns.
		 */
		final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Looks up only by the first selection argument, taken as a file path, and returns an
			// empty cursor when it is unknown.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
			// With one path already added, that path is at index 0 and yields _ID 1.
			int id = paths.indexOf(selectionArgs[0]);
			if (id >= 0) {
				cursor.addRow(new Object[] { id + 1 });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Fresh for each test, since JUnit builds a new GalleryTest instance per test method.
	 */
	private final MediaProvider media = new MediaProvider();

	private Gallery203329 galleryWithStoragePermission() throws Exception {
		ShadowContentResolver.registerProviderInternal("media", media);
		// Granted up front, so the wallpaper action goes straight to copying without a permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return startGallery().get();
	}

	@Test
	public void wallpaperIsCopiedIndexedAndOfferedToChooser() throws Exception {
		Gallery203329 gallery = galleryWithStoragePermission();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lite FB 2019");
		media.paths.add(new File(folder, "wallpaper.jpg").getAbsolutePath());	// a row left from before

		// Because wallpaper.jpg's path is already indexed, the copy of photo_1 reuses row 1
		// instead of inserting.
		assertTrue(gallery.onContextItemSelected(wallpaperItem(gallery, 0)));
		assertArrayEquals(asset(FOLDER + "photo_1.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

		// The copy is offered through a chooser wrapping ATTACH_DATA, with read and write grants
		// on the media URI.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		assertEquals(grants, attach.getFlags() & grants);

		// The second photo takes the new name wallpaper1.jpg, which is not indexed yet, so a row
		// is inserted and becomes _ID 2.
		gallery.onContextItemSelected(wallpaperItem(gallery, 1));
		assertArrayEquals(asset(FOLDER + "photo_2.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
		attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("content://media/external/images/media/2"), attach.getData());
		assertEquals(2, media.paths.size());
	}

	@Test
	public void withoutChooserThePhotoIsSetDirectly() throws Exception {
		Gallery203329 gallery = galleryWithStoragePermission();
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
		// chooser cannot start.
		shadowOf(app).checkActivities(true);

		gallery.onContextItemSelected(wallpaperItem(gallery, 2));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// With no chooser, the photo at position 2 is set through WallpaperManager; 300 is that
		// photo's width.
		assertEquals(300, wallpaper.getWidth());

		// The system tells the app that the wallpaper changed.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// The receiver runs on the main looper, which must idle before the toast can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void kindleFireWithoutChooserIsToldItFailed() throws Exception {
		// Manufacturer Amazon with a model starting KF counts as a Kindle Fire in AndromoUtils.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		Gallery203329 gallery = galleryWithStoragePermission();
		shadowOf(app).checkActivities(true);

		gallery.onContextItemSelected(wallpaperItem(gallery, 0));
		// On that device the missing chooser is not bypassed: no wallpaper is set and the failure
		// toast shows instead.
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storagePermissionIsAskedForAndItsDenialDoesNothing() throws Exception {
		Gallery203329 gallery = startGallery().get();
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		gallery.onContextItemSelected(wallpaperItem(gallery, 0));
		// Without the permission, the tap only asks for storage, with request code 2.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Drained so the null check below sees only activities started by the two results.
		shadowOf(gallery).getNextStartedActivity();	// the permission request itself

		// A denial and an empty result, as from a cancelled request, must both start nothing and
		// write no copy.
		gallery.onRequestPermissionsResult(2, storage, new int[] { PackageManager.PERMISSION_DENIED });
		gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lite FB 2019/wallpaper.jpg").exists());
	}

	@Test
	public void rationaleDialogAsksOnlyOnOk() throws Exception {
		Gallery203329 gallery = startGallery().get();
		// With a rationale due, the tap shows a dialog before any request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		gallery.onContextItemSelected(wallpaperItem(gallery, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without requesting anything.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		gallery.onContextItemSelected(wallpaperItem(gallery, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK leads to the same request code 2 as the direct path.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	// Job 5: share a photo.

	@Test
	public void sharedPhotoIsReadableThroughTheAppsProvider() throws Exception {
		Gallery203329 gallery = startGallery().get();
		// Item 1 is Share, here for position 1, the second photo.
		assertTrue(gallery.onContextItemSelected(contextMenu(gallery, 1).getItem(1)));

		// The send intent sits inside a chooser as its EXTRA_INTENT.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is the provider authority followed by the asset path, so
		// FileAssetProvider can open it by that path.
		assertEquals("content://com.calrenia.litevitologoapp.provider.FileAssetProvider/" + FOLDER + "photo_2.jpg", stream.toString());

		// Read as the receiving app would.
		InputStream in = app.getContentResolver().openInputStream(stream);
		// Reading through the content resolver goes through FileAssetProvider.openAssetFile and
		// must yield the asset's exact bytes.
		assertArrayEquals(asset(FOLDER + "photo_2.jpg"), in.readAllBytes());
		in.close();
		// The type is guessed from the .jpg extension.
		assertEquals("image/jpeg", app.getContentResolver().getType(stream));

		try {
			// Appending to the photo path names an asset that does not exist, which the provider
			// must turn into FileNotFoundException.
			app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
			throw new AssertionError("an unknown asset opened");
		} catch (FileNotFoundException expected) {
		}
	}
}
