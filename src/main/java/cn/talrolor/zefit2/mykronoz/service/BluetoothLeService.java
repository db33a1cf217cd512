/*
 * Holds at most one GATT connection in mBluetoothGatt, which connect, close, writes and the
 * callback all share, so a new connect first drops the old one. Screens get results only as
 * app-wide broadcasts named by the ACTION_ constants, which they register for with
 * makeGattUpdateIntentFilter; only ACTION_DATA_AVAILABLE carries an extra, the raw packet bytes.
 * Writes return false until service discovery has found the pedometer service.
 */
package cn.talrolor.zefit2.mykronoz.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import apps.utils.Logger;

import java.util.UUID;

/**
 * The app's GATT client for the wristband. A screen binds to it, calls connect with the stored
 * MAC and follows its broadcasts: on connection it discovers the services and switches on the
 * notify characteristic, then says the services are discovered; each notified packet goes out in
 * ACTION_DATA_AVAILABLE, and sendDataToPedometer writes a frame to the write characteristic.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";

	/**
	 * Receivers match these texts exactly, so changing one breaks every filter built from
	 * makeGattUpdateIntentFilter.
	 */
	public static final String ACTION_GATT_CONNECTED = "cn.l28w.appscomm.pedometer.service.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "cn.l28w.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "cn.l28w.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "cn.l28w.appscomm.pedometer.service.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "cn.l28w.appscomm.pedometer.service.EXTRA_DATA";

	// The wristband's UUIDs are not in the app's files: these three are chosen here. The last is
	// Bluetooth's standard descriptor that switches notifications on.
	public static final UUID PEDOMETER_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * One binder for all clients; getService hands back this very instance, so bound screens call
	 * its methods directly in the same process.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Releases the connection when Android destroys the service.
		close();
		super.onDestroy();
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		return filter;
	}

	/** Connects to the wristband at address, dropping an earlier connection. */
	public boolean connect(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE))
				.getAdapter();
		// checkBluetoothAddress wants upper-case hex with colons, as "11:22:33:44:55:66"; lower
		// case or null fails here.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Logger.w(TAG, "cannot connect to " + address);
			return false;
		}
		close();
		// autoConnect false makes one direct attempt; true means only that the request started,
		// and the outcome arrives in onConnectionStateChange.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** The wristband's service, or null before its services are discovered. */
	public BluetoothGattService getPedometerGattService() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(PEDOMETER_SERVICE_UUID);
	}

	public boolean sendDataToPedometer(byte[] data) {
		// Looked up on every write, so it stays null until discovery fills in the service, and
		// again after close.
		BluetoothGattCharacteristic write = getCharacteristic(WRITE_CHARACTERISTIC_UUID);
		if (write == null || data == null) {
			Logger.w(TAG, "nothing to write, or no write characteristic");
			return false;
		}
		write.setValue(data);
		// true means Android accepted the write, not that the wristband got it; no
		// write-completion callback is handled here.
		return mBluetoothGatt.writeCharacteristic(write);
	}

	private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattService service = getPedometerGattService();
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Android calls these methods on a Binder thread, not the main thread; the broadcasts carry
	 * results over to receivers on the main thread.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Logger.i(TAG, "connection state " + newState + ", status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// getService finds nothing until discovery ends, which reports back in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// After a failure no broadcast follows, so screens waiting for
			// ACTION_GATT_SERVICES_DISCOVERED hear nothing from this connection.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.w(TAG, "service discovery failed: " + status);
				return;
			}
			BluetoothGattCharacteristic notify = getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
			BluetoothGattDescriptor config = notify == null ? null
					: notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			// Without the notify characteristic or its descriptor, the screens are told at once
			// and no packets will arrive.
			if (config == null) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				return;
			}
			// Both steps are needed: the local flag routes notifications to this callback, and the
			// descriptor write tells the wristband to send them; its outcome comes in
			// onDescriptorWrite.
			gatt.setCharacteristicNotification(notify, true);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(config);
		}

		// Any status leads to the same broadcast; the notify config is the only descriptor this
		// class writes.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			// The wristband takes one request at a time: the screens write their frames once
			// the notifications are on.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// getValue is the packet just notified; each packet makes its own broadcast.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
	};
}
