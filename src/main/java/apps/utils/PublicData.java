/*
 * Static fields that screens set and read to pass choices to each other, plus readers for the
 * system language and the stored binding.
 */
package apps.utils;

import android.content.Context;

/**
 * State that the screens share while the app runs.
 */
public class PublicData {
	/** The MainActivity item that opened the model choice: 4 settings, 3 remind, 2 goal. */
	public static int ActivityIndex = 0;
	/** The model name chosen on SelectDeviceActivity. */
	public static String SELECT_DEVICE_TYPE = "";
	/** Whether a wristband is bound, as last read by isBindingPedometer. */
	public static boolean BindingPedometer = false;
	/** The system language, as last read by getCurSystemLang. */
	public static String currentLang = "";

	public static String getCurSystemLang(Context context) {
		// getLanguage gives the lowercase code, such as "en"; the field is overwritten on every
		// call.
		currentLang = context.getResources().getConfiguration().locale.getLanguage();
		return currentLang;
	}

	/**
	 * Bound means a bind id is stored; unbinding stores "". defValue is the answer when no bind id
	 * has ever been stored.
	 */
	public static boolean isBindingPedometer(Context context, boolean defValue) {
		Object bindId = ConfigHelper.getSharePref(context, "setting",
				"CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_AS_STORED);
		// Absent key gives defValue; a stored "" gives false; any other stored value, such as
		// "42", gives true.
		return bindId == null ? defValue : !"".equals(bindId);
	}
}
