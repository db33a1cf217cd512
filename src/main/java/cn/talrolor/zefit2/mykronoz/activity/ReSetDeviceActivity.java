/*
 * Lets the user factory-reset the paired band. A confirmation dialog and a Bluetooth-enabled check
 * come first, then the bound BluetoothLeService connects to the MAC stored under
 * "setting"/"MAC_KEY", and the reset command is written once GATT services are discovered. The
 * broadcast receiver, the Handler and ReSetDevice share state through flags. IsSyning blocks
 * overlapping attempts, and isNeedConnect makes discovery send the command only once per attempt.
 * isAlreadyReturn stops repeated success dialogs and a late timeout, and Randomcode ties each
 * 30-second timeout to its attempt. The service is bound and the receiver registered in onResume,
 * and both are undone in onStop.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.service.BluetoothLeService;
import cn.talrolor.zefit2.mykronoz.service.SynBlueToothDataService;

import java.util.Random;

public class ReSetDeviceActivity extends Activity {


	private ImageView imageview_pedometer;
	private TextView top_title_time, top_title_battery;
	private RelativeLayout layout_set_up_deveice;

	private static final String TAG = "ReSetDeviceActivity";
	private static final int REQUEST_ENABLE_BT = 3111;

	private Button btn_reset = null;

	private int orderType = 0;
	private BluetoothLeService mBluetoothLeService;
	private boolean mIsBind = false;
	private String mDeviceAddress;
	private boolean mConnected = false;

	/**
	 * Handler message codes; RESET_TIMEOUT messages also carry the attempt code in arg1.
	 */
	private final int RESET_OK = 12833;
	private final int RESET_ERROR = 12834;
	private final int RESET_TIMEOUT = 12835;

	/**
	 * Delay in milliseconds (30,000) before an attempt's timeout message is handled.
	 */
	private final static long MAXSYNTIME = 30 * 1000;
	private Boolean isRESETSuccess = false;
	private Boolean IsSyning = false;
	/**
	 * Set to 0 on discovery and to 1 by the first matching device frame, so that frame type
	 * resends the command at most once per discovery.
	 */
	private int retValue = 0;
	private Random rand = null;
	private int Randomcode = 0;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog.Builder builder = null;
	/**
	 * Set when an attempt starts and consumed by the first services-discovered broadcast, so
	 * discoveries from other reconnects send nothing.
	 */
	private boolean isNeedConnect = false;
	private boolean isAlreadyReturn = false;
	
	/**
	 * Together with mIsSend, decides whether a disconnect counts as a successful reset; cleared on
	 * pause and by every handled message.
	 */
	private boolean Needresponse = false;
	private boolean mIsSend = false;

	private void closeProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// After onStop unbinds, queued delayed messages are dropped instead of showing dialogs
			// on a stopped screen; the attempt ends with them, so a later reset can start.
			if (!mIsBind) {
				IsSyning = false;
				if (!isDestroyed())
					closeProgressDiag();
				return;
			}
			// Each handled message clears both flags, so a disconnect arriving afterwards no
			// longer posts another success.
			Needresponse = false;
			mIsSend = false;
			
			switch (msg.what) {
			case RESET_OK:
				// RESET_OK can be posted up to three times per attempt (discovery, device reply,
				// disconnect), but only the first one shows a dialog.
				if (isAlreadyReturn == false) {
					isAlreadyReturn = true;
					IsSyning = false;
					isRESETSuccess = true;
					closeProgressDiag();
					builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.success);
					builder.setPositiveButton(
							getString(android.R.string.ok), null);
					builder.show();
				}
				break;
			case RESET_ERROR:
				isAlreadyReturn = true;
				IsSyning = false;
				isRESETSuccess = false;
				closeProgressDiag();
				builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
				builder.setTitle(R.string.tips);
				builder.setMessage(R.string.setting_failed);
				builder.setPositiveButton(
						getString(android.R.string.ok),null);
				builder.show();
				break;
			case RESET_TIMEOUT:
				// only the timeout belonging to the latest reset attempt counts
				if (msg.arg1 == Randomcode) {
					// Example: attempt code 1234 posts its timeout and succeeds at 2 s; at 30 s
					// the codes match, but isAlreadyReturn is true, so nothing shows. A newer
					// attempt with code 567 would ignore the stale 1234 timeout.
					if (isAlreadyReturn == false) {
						IsSyning = false;
						isRESETSuccess = false;
						closeProgressDiag();
						builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.setting_failed);
						builder.setPositiveButton(
								getString(android.R.string.ok),null);
						builder.show();
					}
				}
				break;
			}

		}

	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Until this runs, ReSetDevice shows the dialog but cannot connect.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	@Override
	public void onStop() {
		// The guard keeps unbind and unregister from running twice, which would throw for an
		// unregistered receiver.
		if (mIsBind) {
			this.unbindService(mServiceConnection);
			this.unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null)
				mBluetoothLeService.close();
			mBluetoothLeService = null;
			// Clearing this makes the Handler drop any delayed messages still queued for this
			// attempt.
			mIsBind = false;
		}
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_device_view);
		initView();
		// Seeded with 25, so the sequence of attempt codes, each from 0 to 9999, is the same on
		// every launch.
		rand = new Random(25);
		mDeviceAddress=(String) ConfigHelper.getSharePref(this,
				"setting", "MAC_KEY", ConfigHelper.DATA_STRING);
	}

	/**
	 * One dialog is reused across attempts; it can be cancelled with the back key but not by
	 * touching outside it.
	 */
	private void ShowProgressDiag() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Starts a reset by connecting to the stored MAC; the command itself is sent once services are
	 * discovered. IsSyning blocks a new attempt until an outcome or dropped message clears it.
	 */
	private void ReSetDevice() {

		if (IsSyning == false) {
			ShowProgressDiag();
			// Without a bound service no connection is made and IsSyning stays false, yet the
			// timeout below is still posted, carrying the previous attempt's code.
			if (mBluetoothLeService != null) {
				mIsSend = false;
				isRESETSuccess = false;
				isNeedConnect = true;
				isAlreadyReturn = false;
				// The MAC is read again here so a pairing changed since onCreate is used.
				mDeviceAddress=(String) ConfigHelper.getSharePref(this,
						"setting", "MAC_KEY", ConfigHelper.DATA_STRING);
				mBluetoothLeService.connect(mDeviceAddress);
                
				IsSyning = true;
				// A new code is drawn after connect; the timeout posted below carries it, which
				// invalidates earlier timeouts.
				Randomcode = rand.nextInt(10000);
			}
			Message msg = Message.obtain();
			msg.arg1 = Randomcode;
			msg.what = RESET_TIMEOUT;
			mHandler.sendMessageDelayed(msg, MAXSYNTIME);
		}
	}

	private void initView() {
		
		TextView title = findViewById(R.id.title);
		title.setText(R.string.app_name);
		
		
		btn_reset = findViewById(R.id.bt_rest);
		top_title_time = findViewById(R.id.top_title_time);
		top_title_battery = findViewById(R.id.top_title_battery);
		imageview_pedometer = findViewById(R.id.imageview_pedometer);
		// When a band is bound, the title shows its stored type; any type other than the zefit2
		// string gets the second image.
		if (PublicData.BindingPedometer) {
			String bindDeviceType = (String) ConfigHelper.getSharePref(
					this, "setting",
					"bind_device_type_key", ConfigHelper.DATA_STRING);
			title.setText(bindDeviceType);
			if (bindDeviceType.equals(getResources().getString(
					R.string.zefit2))) {
				imageview_pedometer
						.setImageResource(R.drawable.bind_select_image);
			} else {
				imageview_pedometer
						.setImageResource(R.drawable.bind_select_image2);
			}
		}
		
		btn_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
				builder.setMessage(R.string.reset_hint);
				builder.setNegativeButton(getString(android.R.string.no), null);
				builder.setPositiveButton(
						getString(android.R.string.yes),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
								BluetoothAdapter mBluetoothAdapter = bluetoothManager
										.getAdapter();
								// A null adapter means the phone has no Bluetooth. A disabled
								// adapter starts the system enable request, and the reset then
								// continues in onActivityResult without Needresponse set, so only
								// discovery and device replies post success.
								if (mBluetoothAdapter == null) {
									Toast.makeText(
											ReSetDeviceActivity.this,
											R.string.error_bluetooth_not_supported,
											Toast.LENGTH_SHORT).show();
								} else if (mBluetoothAdapter.isEnabled() == false) {
									Intent enableBtIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableBtIntent,
											REQUEST_ENABLE_BT);
								} else {
									Needresponse = true;
									ReSetDevice();
								}
							}

						});
				builder.show();
				
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindLeService();
	}

	@Override
	protected void onPause() {
		// A disconnect after the screen leaves the foreground is therefore not taken as a
		// successful reset.
		Needresponse = false;
		super.onPause();
	}
	

	public void btn_return_clicked(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refusal only shows a toast; an accepted enable request starts the reset directly.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();
		} else {
			if (requestCode == REQUEST_ENABLE_BT
					&& resultCode == Activity.RESULT_OK) {
				ReSetDevice();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void bindLeService() {
		// Set before binding so Handler messages are accepted again; onResume calls this every
		// time, paired with the teardown in onStop.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "Connected......................");
				mConnected = true;
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "DisConnected......................");
				mConnected = false;
				// A disconnect means success only during a user-confirmed attempt after a command
				// was written; the result is posted 1 s later.
				if (mBluetoothLeService != null && Needresponse && mIsSend) {
					mHandler.sendEmptyMessageDelayed(RESET_OK, 1000);
				}
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// While auto-sync owns the connection nothing is sent, and isNeedConnect stays set
				// for the next discovery.
				if (SynBlueToothDataService.isInAutoSynMode == false) {
					Log.d(TAG, "DISCOVERD......................");
					if(isNeedConnect == true){
						isNeedConnect = false;
						retValue = 0;
						orderType = 1;
						sendOrderToDevice(orderType);
						// Success is assumed 1 s after the write, without waiting for a device
						// reply.
						mHandler.sendEmptyMessageDelayed(RESET_OK, 1000);
					}
				}
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent
						.getByteArrayExtra("cn.l28w.appscomm.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2："
						+ NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}
		}
	};

	private void parseBytesArray(byte[] bytes) {
		// Only six-byte frames whose bytes 0 and 2 match are considered, and only a byte 3 of 21
		// acts. It resends once under the retValue guard and posts success 1 s later each time.
		if (bytes.length == 6) {
			if (bytes[0] != 110
					|| bytes[2] != 1) {
				return;
			}
			switch (bytes[3]) {
			case 21:
				if (retValue == 0 && bytes[3] == 21) {
					retValue = 1;
					// order 1 is the factory reset command
					orderType = 1;
					sendOrderToDevice(orderType);
				} 
				mHandler.sendEmptyMessageDelayed(RESET_OK, 1000);
				break;
			}
		}
		
	}

	private void sendOrderToDevice(int orderType) {
		if (mBluetoothLeService != null) {
			Logger.i(TAG, "b================b>>>orderType:" + orderType);
			byte[] bytes = null;
			switch (orderType) {
			case 1:
				bytes = new byte[] { 0x6E, 0x01, 0x11, 0x01, (byte) 0x8F };
				break;
			default:
				break;
			}
			mBluetoothLeService.sendDataToPedometer(bytes);
			// Marks that a write was issued, which lets a following disconnect count as success.
			mIsSend = true;
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
		}
	}

}
