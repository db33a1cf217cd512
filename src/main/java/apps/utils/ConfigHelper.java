/*
 * Thin static access to private SharedPreferences files named by the caller: setSharePref stores
 * String values, and getSharePref reads them back either as a String or as whatever the file
 * holds, so a caller can tell a missing key from a stored empty one.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between runs, in the app's SharedPreferences files.
 */
public class ConfigHelper {
	/** The type that getSharePref reads as a String, "" when absent. */
	public static final int DATA_STRING = 1;
	/** Any other type reads the value as it is stored, null when absent. */
	public static final int DATA_AS_STORED = 0;

	public static void setSharePref(Context context, String fileName,
			String key, String value) {
		// commit writes synchronously, and its success result is dropped.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static Object getSharePref(Context context, String fileName,
			String key, int type) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		if (type == DATA_STRING) {
			return sp.getString(key, "");
		}
		// getAll holds every entry, so a missing key gives null, which
		// PublicData.isBindingPedometer relies on.
		return sp.getAll().get(key);
	}

	/** Values common to the whole app, such as the signed-in user's id; kept in the same files. */
	public static Object getCommonSharePref(Context context, String fileName,
			String key, int type) {
		return getSharePref(context, fileName, key, type);
	}
}
