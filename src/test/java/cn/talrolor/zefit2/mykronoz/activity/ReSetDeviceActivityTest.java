/*
 * Drives ReSetDeviceActivity under Robolectric against a real BluetoothLeService and a shadowed
 * wristband: each test stores a bound wristband, opens the screen, clicks reset and confirms, then
 * plays the wristband's part by reporting a connection, offering services and notifying packets.
 * The checks cover the frame written, the dialog messages on the fake clock, the Bluetooth-off and
 * unsupported paths, the reply-driven resend, a reset left half-way and the cleanup on leaving.
 * Broadcasts and posted work run only when the main looper is idled, which is why most helpers end
 * with idle.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.service.BluetoothLeService;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReSetDeviceActivityTest {
	/**
	 * The address stored as the bound wristband, and the device whose connections the tests count.
	 */
	static final String MAC = "11:22:33:44:55:66";
	private static final byte[] RESET_FRAME = { 0x6E, 0x01, 0x11, 0x01, (byte) 0x8F };
	private final Application app = RuntimeEnvironment.getApplication();

	/** As Android does, hands bindService the binder of the app's own BluetoothLeService. */
	static BluetoothLeService bindableLeService(Application app) {
		// setupService creates the service and runs onCreate before its binder is registered.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		return service;
	}

	/** The wristband: its GATT service, and the connection that BluetoothLeService opened to it. */
	static BluetoothGatt wristbandConnection() {
		BluetoothGattService service = new BluetoothGattService(
				BluetoothLeService.PEDOMETER_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(
				BluetoothLeService.WRITE_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				BluetoothLeService.NOTIFY_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(
				BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		// Throws if the screen has not connected yet; the service is attached to the first
		// connection only.
		BluetoothGatt gatt = gattsToWristband().get(0);
		// Makes this the service reported when BluetoothLeService calls discoverServices.
		shadowOf(gatt).addDiscoverableService(service);
		return gatt;
	}

	/** The connections that BluetoothLeService opened to the stored wristband. */
	static List<BluetoothGatt> gattsToWristband() {
		// Each connectGatt made to MAC adds one, so the list's size counts the screen's connection
		// attempts.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
	}

	/** The wristband notifies a packet, as Android hands it to the GATT callback. */
	static void notifyPacket(BluetoothGatt gatt, byte[] packet) {
		BluetoothGattCharacteristic notify = gatt
				.getService(BluetoothLeService.PEDOMETER_SERVICE_UUID)
				.getCharacteristic(BluetoothLeService.NOTIFY_CHARACTERISTIC_UUID);
		// Set first because BluetoothLeService puts characteristic.getValue() into EXTRA_DATA.
		notify.setValue(packet);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, packet);
		// Delivers the ACTION_DATA_AVAILABLE broadcast to the screen.
		idle();
	}

	static void idle() {
		// Runs what is due on the main looper without moving the fake clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Before
	public void storeBoundWristband() {
		// Stores the MAC and the model under "setting" before each test; gattsToWristband looks
		// for connections to this MAC.
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", MAC);
		ConfigHelper.setSharePref(app, "setting", "bind_device_type_key",
				app.getString(R.string.zefit2_Pulse));
		bindableLeService(app);
	}

	private ActivityController<ReSetDeviceActivity> openAndConfirmReset() {
		ActivityController<ReSetDeviceActivity> screen = Robolectric
				.buildActivity(ReSetDeviceActivity.class).setup();
		// Lets the service connection and other posted work finish before the reset button is
		// used.
		idle();
		confirmReset(screen.get());
		return screen;
	}

	private static void confirmReset(Activity activity) {
		activity.findViewById(R.id.bt_rest).performClick();
		// Confirms with the positive button of the alert that the reset button shows; with no
		// alert this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Bluetooth on, reset confirmed, and the wristband accepting the connection. */
	private BluetoothGatt resetOnConnectedWristband() {
		// Bluetooth on, so the screen connects instead of asking to switch it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		openAndConfirmReset();
		BluetoothGatt gatt = wristbandConnection();
		// Reports STATE_CONNECTED to BluetoothLeService's callback, which broadcasts it and starts
		// discovery; the notify descriptor write then leads to ACTION_GATT_SERVICES_DISCOVERED.
		shadowOf(gatt).notifyConnection(MAC);
		idle();
		return gatt;
	}

	@Test
	public void titleShowsTheBoundModelOrTheAppName() {
		// A static shared by tests and screens, so each case sets it before building the screen.
		PublicData.BindingPedometer = true;
		Activity activity = Robolectric.buildActivity(ReSetDeviceActivity.class).setup().get();
		assertEquals(app.getString(R.string.zefit2_Pulse),
				SelectDeviceActivityTest.text(activity, R.id.title));
		assertEquals(R.drawable.bind_select_image2, shadowOf(((ImageView) activity
				.findViewById(R.id.imageview_pedometer)).getDrawable()).getCreatedFromResId());

		PublicData.BindingPedometer = false;
		activity = Robolectric.buildActivity(ReSetDeviceActivity.class).setup().get();
		assertEquals(app.getString(R.string.app_name),
				SelectDeviceActivityTest.text(activity, R.id.title));
	}

	@Test
	public void resetWritesTheFrameOnDiscoveryAndShowsSuccess() {
		BluetoothGatt gatt = resetOnConnectedWristband();
		// The frame is written once discovery and the notify setup have finished.
		assertArrayEquals(RESET_FRAME, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals(app.getString(R.string.syndata), latestDialogMessage());
		// Within one more second of the fake clock, the dialog turns to success.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.success), latestDialogMessage());
	}

	@Test
	public void wristbandReplyMakesTheScreenResendTheFrameOnce() {
		BluetoothGatt gatt = resetOnConnectedWristband();
		// A packet notified by the wristband; the test expects its first arrival to repeat the
		// frame.
		byte[] reply = { 0x6E, 0x05, 0x01, 0x15, 0x00, 0x00 };
		byte[] marker = { 0 };
		for (byte[] expected : new byte[][] { RESET_FRAME, marker }) {
			// Write a marker first, so that only a new write of the frame shows.
			BluetoothGattCharacteristic other = new BluetoothGattCharacteristic(
					UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
			// Random UUIDs keep the marker's characteristic and service from matching the
			// wristband's.
			new BluetoothGattService(UUID.randomUUID(), 0).addCharacteristic(other);
			other.setValue(marker);
			shadowOf(gatt).writeIncomingCharacteristic(other);
			notifyPacket(gatt, reply);
			// First pass: the frame is written again; second pass: still the marker, so no second
			// resend.
			assertArrayEquals(expected, shadowOf(gatt).getLatestWrittenBytes());
		}
	}

	@Test
	public void noBluetoothOnThePhoneSaysSo() {
		// Makes the default adapter null, as on a phone without Bluetooth.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		openAndConfirmReset();
		assertEquals(app.getString(R.string.error_bluetooth_not_supported),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothOffAsksAndGoesOnOnlyWhenSwitchedOn() {
		Activity activity = openAndConfirmReset().get();
		// With the adapter left off, the screen asks Android to switch it on.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		// Refusal gives a hint toast and no connection.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.open_bluetooth_device), ShadowToast.getTextOfLatestToast());
		assertTrue(gattsToWristband().isEmpty());

		// The same request answered with RESULT_OK then opens exactly one connection.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(1, gattsToWristband().size());
	}

	@Test
	public void noAnswerFromTheWristbandFailsAfterThirtySeconds() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		openAndConfirmReset();
		// No connection is reported, so after 29 seconds the screen still waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(app.getString(R.string.syndata), latestDialogMessage());
		// At 30 seconds from the confirmation, it shows the failure message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.setting_failed), latestDialogMessage());
	}

	@Test
	public void leavingDuringAResetLetsTheNextOneStartOnReturn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<ReSetDeviceActivity> screen = openAndConfirmReset();
		screen.pause().stop();
		// The 30 seconds pass while the screen is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		screen.restart().start().resume();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		confirmReset(screen.get());
		// The second confirmation opened a new connection: one per reset.
		assertEquals(2, gattsToWristband().size());
	}

	@Test
	public void returnFinishesAndLeavingUnbindsTheService() {
		ActivityController<ReSetDeviceActivity> screen = Robolectric
				.buildActivity(ReSetDeviceActivity.class).setup();
		screen.get().findViewById(R.id.btn_return).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop();
		// After stopping, the service connection has been unbound and no receiver for the
		// service's data broadcast is still registered.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(app).getReceiversForIntent(
				new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)).isEmpty());
	}
}
