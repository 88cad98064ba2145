/*
 * Stand-in for the app's ad service, which is not rebuilt here: it loads no ads, so the content-ad slot
 * stays empty.
 */
package com.calrenia.litevitologoapp;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {
	public static void loadContentAd(Activity activity, LinearLayout adLayout) {
	}
}
