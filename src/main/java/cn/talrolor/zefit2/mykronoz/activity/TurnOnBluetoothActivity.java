/*
 * A screen with no layout of its own that only checks the phone's Bluetooth adapter and, when
 * needed, shows Android's enable request, finishing in every outcome.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.talrolor.zefit2.mykronoz.R;

/**
 * Opened by the bind button: asks Android to switch Bluetooth on when it is off, then finishes.
 */
public class TurnOnBluetoothActivity extends Activity {
	/**
	 * Only ties the enable request to its answer in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 3111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
		// A phone without Bluetooth has no adapter.
		if (adapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (!adapter.isEnabled()) {
			// The activity stays open until Android answers.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENABLE_BT);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refusal shows a hint; RESULT_OK finishes without a message.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
