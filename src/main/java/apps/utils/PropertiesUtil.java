/*
 * Loads key/value pairs from a raw resource into one Properties object per instance, which callers
 * then read through getPropsObj.
 */
package apps.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file kept in res/raw, such as the server addresses.
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private final Properties mProps = new Properties();

	public void initResRawPropFile(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			// Properties.load reads the stream as ISO-8859-1; a second call adds to the keys
			// already loaded, later values replacing earlier ones.
			mProps.load(in);
		} catch (IOException e) {
			Logger.e(TAG, "cannot read raw resource " + resId + ": " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Logger.w(TAG, "cannot close raw resource " + resId + ": " + e);
			}
		}
	}

	public Properties getPropsObj() {
		return mProps;
	}
}
