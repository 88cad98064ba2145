package com.calrenia.litevitologoapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens. onCreate sets the content view through the setContentView() hook, the
 * layout's toolbar as action bar when isToolbarEnabled(), and shows Up only when isParentReachable().
 */
public abstract class AndromoActivity extends AppCompatActivity {

	private static final ParentNavigationHelper parentNavigationHelper = new ParentNavigationHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		
		if (isToolbarEnabled()) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
			}
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}
	
	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();
	
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	protected boolean isParentReachable() {
		return parentNavigationHelper.isParentReachable(this, "material");
	}
	
	/**
	 * Class names of the app's top-level screens, which have no parent to go up to.
	 */
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	protected boolean isDetailActivity() {
		return false;
	}
	
	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}
	
	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}
	
	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}
	
	public void onDelayedAdLoad() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes back to the screen this one was started from.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public static class ParentNavigationHelper {
		/**
		 * A screen has a parent to go up to unless it is one of the app's top-level screens.
		 */
		public boolean isParentReachable(AndromoActivity activity, String style) {
			return !Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}
}
