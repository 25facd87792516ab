package com.tutk.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public class AppUtil {

	/** @return whether the screen is large or bigger (a tablet) */
	public static boolean isPad(Context context) {
		// Masks out the size bits; the other bits of screenLayout hold unrelated flags.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// XLARGE counts as well.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
