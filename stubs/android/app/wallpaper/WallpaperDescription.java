/*
 * Stand-in for Android 16's WallpaperDescription, which SDK 35 lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it, and WallpaperManager.getInstance fails without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
