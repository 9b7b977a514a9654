/*
 * Groups a title, icon and intent into one public-field record.
 */
package com.norvabex.halluxvalgus_free.io;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
