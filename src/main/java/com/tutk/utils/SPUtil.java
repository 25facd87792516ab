package com.tutk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the app (e.g. "logout") in one SharedPreferences file, stored and read back by the
 * type of the value: Integer, Boolean or String.
 */
public class SPUtil {

	private static final String FILE_NAME = "share_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any other type, such as Long or Float, is stored as its string form, and null
			// becomes "null".
			editor.putString(key, String.valueOf(value));
		}
		// apply() writes in the background, but a get right after already sees the value.
		editor.apply();
	}

	/** @return the stored value, of the type of {@code defaultValue}, or {@code defaultValue} when none is stored */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = prefs(context);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		// A String or null default reads a string; a default of any other type throws
		// ClassCastException here.
		return sp.getString(key, (String) defaultValue);
	}
}
