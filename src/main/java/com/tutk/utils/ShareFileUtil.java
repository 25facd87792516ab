package com.tutk.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gives a content:// Uri for a snapshot or recording to share with another app (Android 7+ refuses
 * file:// Uris), through the app's FileProvider {@code <package>.fileprovider} (res/xml/file_paths.xml).
 */
public class ShareFileUtil {

	/** @param type 0 for an image, 1 for a video (the same provider serves both) */
	public static Uri getContentUri(Context context, File file, int type) {
		// The authority must match the provider in the manifest. A file outside the paths in
		// file_paths.xml throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
