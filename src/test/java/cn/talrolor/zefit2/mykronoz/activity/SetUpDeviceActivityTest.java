/*
 * Robolectric tests that drive SetUpDeviceActivity through its bind and remove screen. They check
 * which button and image show for a stored binding, the Bluetooth request, removal against a live
 * local HTTP server, battery broadcasts, leaving the screen and binding the BLE service. Test
 * state lives in the PublicData statics, reset before each test, and in the "setting"
 * SharedPreferences, which storeBinding writes. Text lookup, idling, the MAC and dialog messages
 * come from SelectDeviceActivityTest and ReSetDeviceActivityTest.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.StringUtil;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.service.BluetoothLeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetUpDeviceActivityTest {
	/**
	 * Every preference and string in these tests is read from and written to this application, so
	 * a test's stored binding is what the next opened screen sees.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static fields keep their values across tests in the same JVM, so each test starts with the
	 * zefit2 model chosen and the pedometer flag cleared.
	 */
	@Before
	public void chooseTheFirstModel() {
		PublicData.SELECT_DEVICE_TYPE = app.getString(R.string.zefit2);
		PublicData.BindingPedometer = false;
	}

	/**
	 * Marks the screen as bound to bindId with the zefit2_Pulse model; an empty bindId is how the
	 * unbound case is stored.
	 */
	private void storeBinding(String bindId) {
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", bindId);
		ConfigHelper.setSharePref(app, "setting", "bind_device_type_key",
				app.getString(R.string.zefit2_Pulse));
	}

	private SetUpDeviceActivity open(Intent intent) {
		return Robolectric.buildActivity(SetUpDeviceActivity.class, intent).setup().get();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Compares by the resource id the background drawable was inflated from, as the shadow records
	 * it, not by pixels.
	 */
	private static int imageOf(Activity activity) {
		return shadowOf(activity.findViewById(R.id.imageview_pedometer).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void unboundShowsBindWithTheChosenModel() {
		SetUpDeviceActivity activity = open(null);
		// These literals are the default-locale strings; the French case is covered separately
		// because its title differs.
		assertEquals("Set up", SelectDeviceActivityTest.text(activity, R.id.title));
		assertEquals("Bind Band Two",
				SelectDeviceActivityTest.text(activity, R.id.bt_bind));
		assertTrue(shown(activity, R.id.bt_bind) && !shown(activity, R.id.bt_remove));
		assertEquals(R.drawable.bind_select_image, imageOf(activity));
	}

	@Test
	public void boundShowsRemoveWithTheBoundModelButRegShowsBindOnly() {
		storeBinding("W1");
		// Both the stored id and the static flag are set so the screen sees a binding from either
		// source.
		PublicData.BindingPedometer = true;
		SetUpDeviceActivity activity = open(null);
		assertTrue(!shown(activity, R.id.bt_bind) && shown(activity, R.id.bt_remove));
		assertEquals(R.drawable.bind_select_image2, imageOf(activity));

		// With the "result" extra set to "REG", the same bound state still shows only the bind
		// button.
		activity = open(new Intent(app, SetUpDeviceActivity.class).putExtra("result", "REG"));
		assertTrue(shown(activity, R.id.bt_bind) && !shown(activity, R.id.bt_remove));
	}

	@Test
	@Config(qualifiers = "fr")
	public void otherLanguagesTitleTheScreenDeviceSearching() {
		SetUpDeviceActivity activity = open(null);
		assertEquals(app.getString(R.string.device_searching),
				SelectDeviceActivityTest.text(activity, R.id.title));
	}

	@Test
	public void bindAsksForBluetooth() {
		SetUpDeviceActivity activity = open(null);
		activity.findViewById(R.id.bt_bind).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TurnOnBluetoothActivity.class.getName(), next.getComponent().getClassName());

		// The intent that was started is replayed into a real TurnOnBluetoothActivity, so the
		// whole chain runs: request enable, the user cancels, a toast appears and the activity
		// finishes.
		Activity turnOn = Robolectric.buildActivity(TurnOnBluetoothActivity.class, next).setup().get();
		Intent request = shadowOf(turnOn).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(turnOn).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.open_bluetooth_device), ShadowToast.getTextOfLatestToast());
		assertTrue(turnOn.isFinishing());
	}

	/** Taps remove, confirms, and waits for the server's answer to reach the screen. */
	private Intent removeAndWait(SetUpDeviceActivity activity) throws InterruptedException {
		// Records any dialog left from an earlier call so that it is not mistaken for this call's
		// answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.bt_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Whatever dialog is newest right after confirming is also excluded; only a later dialog
		// counts as the answer.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
		// the request's posted result can run. It returns the started intent on success, or null
		// once a new dialog appears.
		for (int i = 0; i < 200; i++) {
			ReSetDeviceActivityTest.idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (next != null || (latest != confirm && latest != before)) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer reached the screen");
	}

	@Test
	public void removeUnbindsOnTheServerAndReportsRefusalsAndNetworkErrors() throws Exception {
		// Runs SportServer in a separate JVM via single-file source launch on port 18090. Merging
		// stderr into stdout lets readLine see any startup failure.
		ProcessBuilder launch = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/SportServer.java", "18090").redirectErrorStream(true);
		Process server = launch.start();
		try {
			// readLine blocks until the server prints its first line, so no request is sent before
			// it listens.
			assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream()))
					.readLine().contains("listening"));
			// Binds W1 to U1 directly so that the screen's removal has a binding to remove; 200 is
			// the HTTP status.
			assertEquals(200, new HttpUtil(app).httpReq("post", StringUtil.getBindStr(app),
					"userId=U1&watchId=W1"));
			ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", "U1");
			ConfigHelper.setSharePref(app, "setting", "MAC_KEY", ReSetDeviceActivityTest.MAC);
			storeBinding("W1");
			SetUpDeviceActivity activity = open(null);

			Intent next = removeAndWait(activity);
			assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());
			// A successful removal clears both the bind id and the MAC.
			assertEquals("", ConfigHelper.getSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING));
			assertEquals("", ConfigHelper.getSharePref(app, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));

			// The server no longer holds W1 for U1, so this removal is refused and shows
			// setting_failed instead of moving on.
			storeBinding("W1");
			assertNull(removeAndWait(activity));
			assertEquals(app.getString(R.string.setting_failed),
					ReSetDeviceActivityTest.latestDialogMessage());
		} finally {
			// Waiting for exit frees the port, so the removal below reaches a closed port and has
			// to report NetWorkError.
			server.destroy();
			server.waitFor();
		}
		SetUpDeviceActivity activity = open(null);
		assertNull(removeAndWait(activity));
		assertEquals(app.getString(R.string.NetWorkError),
				ReSetDeviceActivityTest.latestDialogMessage());
	}

	@Test
	public void batteryBroadcastShowsPercentAndTimeWhileTheScreenShows() {
		ActivityController<SetUpDeviceActivity> screen = Robolectric
				.buildActivity(SetUpDeviceActivity.class).setup();
		// 45 of a scale of 50 is 45 * 100 / 50 = 90, shown as "90%".
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 50);
		app.sendBroadcast(battery);
		ReSetDeviceActivityTest.idle();
		Activity activity = screen.get();
		assertEquals("90%",
				SelectDeviceActivityTest.text(activity, R.id.top_title_battery));
		assertTrue(SelectDeviceActivityTest.text(activity, R.id.top_title_time)
				.matches("\\d\\d:\\d\\d"));
		// After pause no receiver matches the battery intent, so the screen only listens while it
		// is shown.
		screen.pause();
		assertTrue(shadowOf(app).getReceiversForIntent(battery).isEmpty());
	}

	@Test
	public void returnAndBackOpenSettingsOnlyWhenBoundAtCreation() {
		// All four combinations run: bound or not at creation, and leaving by either of the two
		// ways that leave() picks with back.
		for (boolean bound : new boolean[] { true, false }) {
			// The binding is stored before open(), so what counts is the state at creation.
			storeBinding(bound ? "W1" : "");
			for (boolean back : new boolean[] { false, true }) {
				SetUpDeviceActivity activity = open(null);
				Intent next = SelectDeviceActivityTest.leave(activity, back);
				if (bound) {
					assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
					assertEquals("settings_item_key", next.getStringExtra("dateType"));
				} else {
					// Unbound, leaving starts nothing, yet the screen still finishes.
					assertNull(next);
				}
				assertTrue(activity.isFinishing());
			}
		}
	}

	@Test
	public void bindLeServiceHearsTheWristbandThroughTheService() {
		// The service must be set up as bindable before the screen binds it, or the connection
		// callback would not deliver this instance.
		BluetoothLeService service = ReSetDeviceActivityTest.bindableLeService(app);
		SetUpDeviceActivity activity = open(null);
		activity.bindLeService();
		ReSetDeviceActivityTest.idle();
		service.connect(ReSetDeviceActivityTest.MAC);
		shadowOf(ReSetDeviceActivityTest.wristbandConnection())
				.notifyConnection(ReSetDeviceActivityTest.MAC);
		ReSetDeviceActivityTest.idle();
		// The log line is the only observable sign that the discovered pedometer GATT service
		// reached the screen.
		assertTrue(ShadowLog.getLogsForTag("SetUpDeviceActivity").stream().anyMatch(
				log -> log.msg.startsWith("mGattPedometerService=android.bluetooth.BluetoothGattService")));
	}

	@Test
	public void servicesDiscoveredBeforeTheServiceConnectsIsHeardSafely() {
		// Binding is refused, so the screen never gets a service reference. The discovered
		// broadcast must still be handled, logging null instead of throwing.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothLeService.class));
		open(null).bindLeService();
		app.sendBroadcast(new Intent(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
		ReSetDeviceActivityTest.idle();
		assertTrue(ShadowLog.getLogsForTag("SetUpDeviceActivity").stream()
				.anyMatch(log -> log.msg.startsWith("mGattPedometerService=null")));
	}
}
