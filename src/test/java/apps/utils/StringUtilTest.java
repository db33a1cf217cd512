/*
 * Checks, under Robolectric with the app's own resources, the two server addresses that StringUtil
 * builds and the model name it gives for a serial.
 */
package apps.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
	/**
	 * The Robolectric application, passed to each StringUtil call.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void addressesComeFromResRawServerOrTheCodesDefault() {
		assertEquals("http://localhost:18090/sport/api/device_unbind",
				StringUtil.getUnBindStr(context));
		assertEquals("http://app.fitness-service.example/sport/api/login",
				StringUtil.getLoginStr(context));
		assertEquals("Band Two", StringUtil.getCurDeviceType(context, "any serial"));
	}
}
