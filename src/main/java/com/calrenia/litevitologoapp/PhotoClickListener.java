/*
 * One-method callback that receives a photo's int index.
 */
package com.calrenia.litevitologoapp;

public interface PhotoClickListener {
	void openPhotoDetail(int index);
}
