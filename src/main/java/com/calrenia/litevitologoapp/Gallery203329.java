/*
 * Shows bundled asset photos as a grid of square thumbnails and lets the user open one, share it,
 * or set it as wallpaper. onCreate sizes the cells from the display and attaches
 * PhotoIndexAdapter, whose view holders send taps to openPhotoDetail and build a context menu
 * whose item id is the adapter position. onContextItemSelected sends the wallpaper choice through
 * a storage-permission check, resumed in onRequestPermissionsResult through selectedPosition, to
 * setAsWallpaper. setAsWallpaper copies the asset to public storage, registers it in MediaStore
 * and offers it to a chooser. wallpaperSetPending links the direct-set path to a receiver
 * registered in onCreate and unregistered in onDestroy.
 */
package com.calrenia.litevitologoapp;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery203329 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Evaluated once when the class loads, and read by the view holder, the context menu and
	 * setAsWallpaper alike, so the wallpaper option cannot change while the process lives.
	 */
	private static final boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static final boolean shareEnabled = true;
	
	private int pendingIndex = -1;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on IOException or when the
	 * wallpaper-changed broadcast arrives; the chooser path never sets it, so only a direct set
	 * produces the success toast.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	protected RecyclerView recycler;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoIndexAdapter adapter;
	/**
	 * Both stay 0 until onCreate finds the recycler and computes them from the display size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout with spacing decoration; 0 or any other value falls back to a
	 * vertical list.
	 */
	private int layoutStyle = 1;
	
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult acts only on that code.
	 */
	int permissionRequestCode;
	/**
	 * Holds the tapped adapter position across the asynchronous permission request so the
	 * wallpaper can be set once the result comes back.
	 */
	private int selectedPosition;

	/**
	 * Reads the full-size photo array on every call; index must be inside the array. An entry
	 * "a.jpg" becomes the asset-relative path of that file in the gallery folder, while an empty
	 * entry yields "", which every caller treats as "no photo". Positions are assumed to match the
	 * thumbnail array the adapter uses.
	 */
	private String getPhotoPath(int index) {
		String photos[] = getResources().getStringArray(R.array.Gallery203329_photo_files);
		return !"".equals(photos[index]) ? "Gallery203329/gallery_956720_666270_203329/" + photos[index] : "";
	}
	
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled == false) {
			return;
		}
		
		// Newer platform levels, and devices that AndromoUtils flags, hand the image to other apps
		// through a chooser; everything else falls through to setting the wallpaper directly from
		// the asset stream.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || AndromoUtils.isKindleFire()) {
			if (wallpaperEnabled == true) {
				String photo = getPhotoPath(index);
				if (photo != "") {
					// The copy is needed because the chooser path offers the image through a
					// MediaStore URI, which points at a real file rather than an asset; the
					// returned file URL is turned back into an absolute path for the lookup below.
					Uri imageUri = saveImageToGallery(index, wallpaperEnabled);
					File file = new File(imageUri.getPath());
					ContentResolver contentResolver = getContentResolver();
					String imagePath = file.getAbsolutePath();
					
					// Looks up an existing MediaStore row by its file path so that repeat uses of
					// the same file reuse one entry instead of inserting duplicates.
					Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
				            MediaStore.Images.ImageColumns._ID }, MediaStore.Images.Media.DATA + "=? ",
				            new String[]{ imagePath }, null);    
					if (cursor != null && cursor.moveToFirst()) {
				        int id = cursor.getInt(cursor
				                .getColumnIndex(MediaStore.MediaColumns._ID));
				        // Builds the row's content URI, e.g. id 42 gives the external images URI
				        // with "/42" appended.
				        imageUri = Uri.withAppendedPath(
				        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id ));
				        
				    } else if (file.exists()) {
				        // Only the file path is stored; the row is created when the copy exists
				        // but the media scanner has not indexed it yet.
				        ContentValues contentValues = new ContentValues();  
				        contentValues.put(MediaStore.Images.Media.DATA, imagePath);
				        
				        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				    } else {
				    	imageUri = null; // this file doesn't exist; do not set as wallpaper
				    }
					// The cursor is closed after whichever branch ran, including when no row
					// matched.
					if (cursor != null) {
						cursor.close();
					}

					if (imageUri != null) {
						String mimeType = "image/*";
			        	
			        	// ACTION_ATTACH_DATA asks other apps to use the image (for example as
			        	// wallpaper); the grant flags let the chosen app open the content URI.
			        	Intent targetedIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			        	targetedIntent.setDataAndType(imageUri, mimeType);
			        	targetedIntent.putExtra("mimeType", mimeType);
			        	targetedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
			        	Intent chooserIntent = Intent.createChooser(targetedIntent, getString(R.string.set_as_chooser_title));
	
			        	// The chooser gets its own task.
			        	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			        	getActivityTitleForAnalytics();
			        	
			        	try {
				        	startActivity(chooserIntent);
				        	
			        	} catch (android.content.ActivityNotFoundException e) {
			        		// Reached when no activity can show the chooser; either AndromoUtils
			        		// handles it or the asset is written to the wallpaper directly.
			        		if (AndromoUtils.shouldHandleMissingChooser()) {
								AndromoUtils.handleMissingChooser(this);
							}
							else {
								// no activity can take the image, so set it as wallpaper directly
								try {
									String photo1 = getPhotoPath(index);
									if (photo1 != "") {
										try {
											// Marked pending before setStream so that a
											// wallpaper-changed broadcast arriving during or after
											// the call shows the success toast.
											wallpaperSetPending = true;
											InputStream stream = this.getResources().getAssets().open(photo1);
											try {
												WallpaperManager.getInstance(this).setStream(stream);
											} finally {
												// The finally block closes the asset stream even
												// when setStream throws, before the IOException
												// reaches the handler below.
												stream.close();
											}
											this.getActivityTitleForAnalytics();
										} catch (IOException ex) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe) {
									// ignored; the wallpaper is not set
								}
			        		}
			        	}
					}
				}
			}
		} else {
			// older devices set the wallpaper directly
			String photo = getPhotoPath(index);
			// Same direct-set sequence as the chooser fallback: mark pending, stream the asset
			// into WallpaperManager, and on IOException clear the flag and show the failure toast.
			if (photo != "") {
				try {
					wallpaperSetPending = true;
					InputStream stream = this.getResources().getAssets().open(photo);
					try {
						WallpaperManager.getInstance(this).setStream(stream);
					} finally {
						stream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException ex) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * Static, so every instance of this activity shares one navigation helper; isParentReachable
	 * passes it the theme name "material".
	 */
	private static AndromoActivity.ParentNavigationHelper activityHelper = new AndromoActivity.ParentNavigationHelper();
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");		
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery203329_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
    protected boolean isToolbarEnabled() {
    	return true;
   	}
   
	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string resource array rather than code, so navigation
		// targets can change without editing this class.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	int themeId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered for the whole life of the activity and paired with the unregisterReceiver
		// call in onDestroy; the receiver only reacts when wallpaperSetPending is set.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		// themeId starts at -1, so the theme is looked up only on the first onCreate for this
		// instance.
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
        }
		
        setToolbarTitle(R.string.Gallery203329_activity_title);
        
        recycler = (RecyclerView) findViewById(R.id.recycler);       
        if (recycler != null) {
        	// determine the size of the thumbnails in the index so they will scale well 
        	// for different screen sizes 
        	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	
        	// Starts from a third of the shorter side, then fits whole columns across the width.
        	// On 1080x1920, min(360, 640) is 360 and 1080/360 is exactly 3 columns. On 1920x1080,
        	// min(640, 360) is 360, 1920/360 is 5.33, rounded up to 6 columns.
        	int thumbnailSizeWidth = display.getWidth() / 3;
        	int thumbnailSizeHeight = display.getHeight() / 3;
        	thumbnailSize = Math.min(thumbnailSizeWidth, thumbnailSizeHeight);
        	
        	double widthDouble = display.getWidth() * 1.0;
        	double thumbnailSizeDouble = thumbnailSize;
        	
        	columnCount = (int) (widthDouble / thumbnailSizeDouble);
        	if (columnCount < widthDouble / thumbnailSizeDouble) {
        		columnCount += 1;	// round the column count up
        	}
           	
			// Recomputes the size so the columns fill the width: in the landscape example 1920/6
			// gives 320-pixel cells, which never exceeds the first estimate because the column
			// count was rounded up.
			thumbnailSize = display.getWidth() / columnCount;

			recycler.setHasFixedSize(true);
			
        	switch (layoutStyle) {
	        	case 0:	layoutManager = new LinearLayoutManager(this); break;
	        	case 1:	layoutManager = new GridLayoutManager(this, columnCount); break;
	        	default: layoutManager = new LinearLayoutManager(this); break;
        	}
                	
        	recycler.setLayoutManager(layoutManager);
        	
        	// The adapter uses the final cell size for every holder it creates, so the layout
        	// manager and the thumbnails agree on column width.
        	adapter = new PhotoIndexAdapter(this, thumbnailSize /* columnWidth */, this);
			
        	// The 4f spacing is added only for the grid; the list layout gets no decoration.
        	if (layoutStyle == 1) {
        		// add padding around images
        		recycler.addItemDecoration(new SpacingItemDecoration(this, 4f)); 
        	}
        	
        	recycler.setAdapter(adapter);
        }
        
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
		
		/**
		 * One holder per grid cell. Taps open the detail screen, and a long press builds the
		 * wallpaper and share menu, both keyed by the holder's current adapter position.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
	    		View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
				super(itemView);
				
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				
				// shareEnabled is a constant true, so the context menu listener is attached
				// whatever the wallpaper setting is.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				 
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
		        if (thumbnail != null) {
		        	// Forces a square cell of the computed thumbnail size in place of the inflated
		        	// layout's own size.
		        	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
		        }
		      
			}
			
			@Override
			public void onClick(View view) {
				if (this.clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
					// being removed; the value is passed on as is.
					this.clickListener.openPhotoDetail(getAdapterPosition());
				}
			}
			
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				int id = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperEnabled) {
					// Group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected
					// switches on, and the item id carries the adapter position, so the handler
					// knows which photo was pressed without other state.
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, id, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		private ImageCache imageCache = null;
				
		/**
		 * Thumbnails come from a separate index array, while sharing and wallpaper use the
		 * full-size array read by getPhotoPath at the same position.
		 */
		int photoArrayId = R.array.Gallery203329_photo_index_files;
		private final LayoutInflater inflater;
		private PhotoClickListener clickListener = null;
		String[] photoFiles;
		private int thumbnailSize;
		Resources resources;
		
		public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.from(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}
		
		@Override
		public int getItemCount() {
			return photoFiles.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			
			if (viewHolder != null && viewHolder.thumbnail != null) {
				// When the cache already holds the bitmap it is shown at once and the tag cleared;
				// otherwise the tag keeps the file name the view is waiting for and the callback
				// receives the view and file name to finish the load.
				String filename = "Gallery203329/gallery_956720_666270_203329/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, filename);
				viewHolder.thumbnail.setTag(filename);
				BitmapDrawable image = imageCache.get(filename, callback);
				if(image != null) {
					viewHolder.thumbnail.setImageDrawable(image);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // Inflates with the parent's context and attachToRoot false, as RecyclerView requires,
	        // so the recycler adds the view itself.
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
	        return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}
		
		
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position set when the menu was built; -1 means the holder had
		// no position and the event goes to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			int groupId = item.getGroupId();
			
			switch (groupId) {
				case 1: {
					if (wallpaperEnabled) {
						// Both are stored before any permission request, because the result
						// arrives later in onRequestPermissionsResult, which reads them to
						// continue.
						permissionRequestCode = 2;
						selectedPosition = index;
						
						// check whether we already have permission to write to the external storage
						if (ContextCompat.checkSelfPermission(this,
								  android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								
								// Show an explanation to the user; the permission is requested once the user confirms.
						   		String message = getString(R.string.file_save_permission_request);
							    
								// Only the positive button requests the permission; cancel closes
								// the dialog and the wallpaper is not set.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch(which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery203329.this,
													new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:       
											break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
								// The menu event counts as handled even though the wallpaper is
								// set only after the user answers the dialog and the permission
								// request.
								return true;
							}
							
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
	                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                                permissionRequestCode);
							return true;
						}
						
						// we already have permission to write to the external storage
						setAsWallpaper(selectedPosition);
					}
					
					break; 
				}
				// Group 2 is consumed with no action.
				case 2: {
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent share = null;
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String photo = getPhotoPath(index);
						if (photo != "") {
							// The URI points at the app's FileAssetProvider authority with the
							// asset path appended, so the receiving app reads the bundled file
							// without a copy; the MIME type is always image/jpeg.
							sendIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.calrenia.litevitologoapp.provider.FileAssetProvider/" + photo));
							share = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
						if (share != null) {
							startActivity(share);
							return true;
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
				
			}
			// Any handled group returns true even when nothing was started, such as an empty photo
			// path.
			return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Shows the success toast only for a pending direct set, then clears the flag so later
	 * wallpaper changes from other apps do not trigger it.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * Copies a bundled asset into an app folder under the public Pictures directory and returns
	 * its file URL. With isWallpaper true and asset "a.jpg", the base name is "wallpaper" and the
	 * extension ".jpg", giving wallpaper.jpg, or wallpaper1.jpg if that exists. With isWallpaper
	 * false the asset's own file name is the base.
	 */
	private Uri saveImageToGallery(int index, boolean isWallpaper) {
		String photo = getPhotoPath(index);
		if (photo != "") {
			Uri uri = Uri.parse(photo);
			if (uri != null) {
				final String imageName = uri.getLastPathSegment();
				final String extension = imageName.substring(imageName.lastIndexOf("."));
				String fileExtension;
				String baseName;
				if (isWallpaper) {
					baseName = "wallpaper";
					fileExtension = (imageName == null || "".equals(imageName) ? ".jpg" : imageName.substring(imageName.lastIndexOf(".")));
				}
				else if (imageName == null || "".equals(imageName)) {
					baseName = "image";
					fileExtension = ".jpg";
				}
				else {
					baseName = imageName;
					fileExtension = extension;
				}
				
				File file;
				// Newer platforms get the public Pictures directory from the API; older ones build
				// the same path under external storage by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					file = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lite FB 2019");
				}
				else {
					file = new File(Environment.getExternalStorageDirectory() + File.separator + 
							"Pictures" + File.separator + "Lite FB 2019");
				}
				
				// mkdirs creates any missing parent folders, so the copy can be written into a new
				// tree.
				if (!file.exists()) {
					file.mkdirs();
				}
				
				String fileName = file.getAbsolutePath();
				
				if (fileName != null) {
		            fileName = uniqueFileUrl(file.getAbsolutePath(), baseName, fileExtension);
				}
				
				if (fileName != null) {
					uri = Uri.parse(fileName);
					if (uri != null) {
						file = new File(uri.getPath());
					}
					else {
						file = null;
					}
				}
				else {
					uri = null;
					file = null;
				}
				
				if (file != null) {
		            try {
	            		// openFd works only for assets stored uncompressed in the package; a
	            		// compressed asset throws an IOException, which lands in the handler
	            		// below.
	            		AssetFileDescriptor descriptor = getResources().getAssets().openFd(photo);
	                    copyStream(descriptor, file);
	                    // Asks the media scanner to index the new file so it shows in galleries
	                    // and can be found by the MediaStore query in setAsWallpaper.
	                    sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// Deletes the partial or empty file so setAsWallpaper's file.exists check
						// does not pick it up.
						file.delete();
					}
	            }
				// The URI is returned even when the copy threw; a partial copy is deleted, so
				// setAsWallpaper's file.exists() check decides whether anything is shared.
				return uri;
			}
		}
		
		return null;		
	}
	
    /**
     * Create a unique file URL for a given name, appending a number to the name
     * while a file with that name already exists in the directory
     * 
     * @param path directory the file would be in
     * @param name name of the file
     * @param extn extension of the file, including the dot
     * @return a String composing the URI: "file://" + path + "/" + *unique* name + extn
     */
    private static String uniqueFileUrl(String path, String name, String extn) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(name);
            stringBuilder.append(extn);

            File localFile = new File(path, stringBuilder.toString());
            // Tries a numbered suffix between name and extension until a free name is found: with
            // wallpaper.jpg and wallpaper1.jpg present the result ends in wallpaper2.jpg.
            for (int num = 1; localFile.exists(); num++) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(name);
                    stringBuilder.append(num);
                    stringBuilder.append(extn);

                    localFile = new File(path, stringBuilder.toString());
            }
            // make a URL for the image
            StringBuilder fileUrlStringBuilder = new StringBuilder();
            fileUrlStringBuilder.append("file");
            fileUrlStringBuilder.append("://");
            fileUrlStringBuilder.append(path);
            fileUrlStringBuilder.append(File.separator);
            fileUrlStringBuilder.append(localFile.getName());

            return fileUrlStringBuilder.toString();
    }
    
    /**
     * Copies data from an AssetFileDescriptor to a local File
     * 
     * @param file AssetFileDescriptor to get Stream from
     * @param outFile File to be store the stream from the AssetFileDescriptor
     * @throws IOException if an IOException occurred while handling streams
     */
    private static void copyStream(AssetFileDescriptor file, File outFile) throws IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                    in = new BufferedInputStream(file.createInputStream());
                    out = new BufferedOutputStream(new FileOutputStream(outFile));

                    // Copies in 8 KB chunks; len is the byte count of each read, so only bytes
                    // actually read are written, and -1 ends the loop.
                    byte[] buffer = new byte[8192];
                    int len;

                    while((len = in.read(buffer)) != -1){
                      out.write(buffer, 0, len);
                    }
            } catch (IOException e) {
                 e.printStackTrace();
                  // Rethrown after logging so that saveImageToGallery's handler deletes the
                  // incomplete file.
                  throw e;
                  
            }
            finally {
                // The input is closed before the output; closing the buffered output also flushes
                // its last bytes, so a failure there is rethrown like a copy error.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (super.onOptionsItemSelected(item));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	    switch (requestCode) {
	        // Matches the code stored in permissionRequestCode; an empty result array means the
	        // request was cancelled and nothing happens.
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                // permission granted, now we can write to the external storage 
	            	setAsWallpaper(selectedPosition);

	            }
	            break;
	        }
	        default: {
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
			}
	    }
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad into the same layout container that onCreate fills.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void openPhotoDetail(int index) {
		try {
			// The detail class is loaded by name, so when it cannot be found the tap does nothing.
			// CLEAR_TOP brings back an existing instance of the detail screen instead of stacking
			// a new one, and it reads the position from "index_position".
			Class detailClass = Class.forName("com.calrenia.litevitologoapp.Gallery203329_Content");
			Intent detailIntent = new Intent(this, detailClass);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", index);
			ActivityLauncher.start(this, detailIntent);
		} catch (ClassNotFoundException e) {
			// skip launching a new activity
		}
	}

}
