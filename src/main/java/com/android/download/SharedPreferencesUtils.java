package com.android.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each download's resume offset, keyed by its URL.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "download_offsets";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String key) {
		return getPreferences(context).contains(key);
	}

	/** Returns the stored value, a number in the type of the default (offsets are stored as long). */
	public static Object get(Context context, String key, Object defaultObject) {
		Object value = getPreferences(context).getAll().get(key);
		if (value == null) {
			return defaultObject;
		}
		if (defaultObject instanceof Integer && value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value;
	}

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof String) {
			editor.putString(key, (String) object);
		} else {
			editor.putInt(key, (Integer) object);
		}
		editor.apply();
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).apply();
	}
}
