package com.calrenia.litevitologoapp;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space, in dp, around each item of a RecyclerView.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;
	
	public SpacingItemDecoration(Context context, float spaceDp) {
		space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(space, space, space, space);
	}
}
