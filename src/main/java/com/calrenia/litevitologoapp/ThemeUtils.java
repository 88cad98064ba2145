package com.calrenia.litevitologoapp;

import android.content.Context;

public final class ThemeUtils {
	/**
	 * The resource id of the app's theme.
	 */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}
}
