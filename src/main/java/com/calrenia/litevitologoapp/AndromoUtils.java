package com.calrenia.litevitologoapp;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

public final class AndromoUtils {
	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
				&& (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
	}
	
	/**
	 * A Kindle Fire cannot take the photo directly when no app accepts it.
	 */
	public static boolean shouldHandleMissingChooser() {
		return isKindleFire();
	}
	
	public static void handleMissingChooser(Activity activity) {
		Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	}
}
