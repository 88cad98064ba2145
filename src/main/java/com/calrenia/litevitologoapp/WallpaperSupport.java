package com.calrenia.litevitologoapp;

public final class WallpaperSupport {
	/**
	 * This app offers its photos as wallpapers.
	 */
	public static boolean isDisabled() {
		return false;
	}
}
