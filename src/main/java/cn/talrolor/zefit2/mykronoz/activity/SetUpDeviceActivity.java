/*
 * Shows the device setup screen, offering either a bind button or a remove button depending on
 * whether a band is recorded as bound, plus a battery and clock header fed by the system battery
 * broadcast. Binding hands off to TurnOnBluetoothActivity. Removal asks for confirmation, posts
 * the unbind request on a background thread and passes the parsed result to a main-thread Handler,
 * which clears the stored binding or shows a tip dialog. PublicData.BindingPedometer is shared
 * static state that initView and onResume refresh and the unbind success path clears. A Bluetooth
 * LE path (bindLeService, the GATT receiver, sendOrderToDevice) writes command frames through the
 * bound service.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;
import apps.utils.StringUtil;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.application.AppManager;
import cn.talrolor.zefit2.mykronoz.service.BluetoothLeService;
import cn.talrolor.zefit2.mykronoz.service.HttpResDataService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetUpDeviceActivity extends Activity {
	private static final String TAG = "SetUpDeviceActivity";

	private RelativeLayout layout_set_up_deveice;

	private Button btn_bind = null;
	private Button btn_unbind = null;

	private ImageView mBindImage = null;

	/**
	 * Message codes sent from UnBindRunnable to mHandler; each one picks a branch in
	 * handleMessage.
	 */
	private static final int NetWorkError = 0x12d6,
			UnbindingSuccess = 0x12d4, 
			UnbindingFail = 0x12d5;

	private Handler mHandler = null;

	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
	private String mDeviceAddress;
	/**
	 * Last order requested; getGattServiceAndSendData sets it to 11 before sending.
	 */
	private int orderType = 0;
	/**
	 * Set by bindLeService so onDestroy only unbinds and unregisters when both were actually done;
	 * unbinding or unregistering something never registered throws IllegalArgumentException.
	 */
	private boolean mIsBind = false;
	private boolean mConnected = false;
	private TextView top_title_battery, top_title_time;
	private HttpUtil mHttpUtil = null;
	/**
	 * Shared by every call to showTipDialog, which replaces it with a new builder each time.
	 */
	AlertDialog.Builder builder = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_device_view);
		initView();
		AppManager.activityStack.add(this);
		mHttpUtil = new HttpUtil(this);
		// Created on the main thread in onCreate, so messages posted from the unbind thread are
		// handled on the UI thread, where views and dialogs may be touched.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UnbindingSuccess:
					// The service is only set once bindLeService has connected, so it may still be
					// null here.
					if (mBluetoothLeService!=null) {
						mBluetoothLeService.close();
					}
					PublicData.BindingPedometer = false;
					// Clearing the stored bind id and MAC, together with the static flag, makes
					// the next isBindingPedometer check and testBinding treat the band as unbound.
					// This activity is not finished; SelectDeviceActivity is stacked on top.
					ConfigHelper.setSharePref(SetUpDeviceActivity.this,
							"setting", "CURRENT_BIND_ID_ITEM", "");
					ConfigHelper.setSharePref(SetUpDeviceActivity.this,
							"setting", "MAC_KEY", "");
					Intent mIntent = new Intent(SetUpDeviceActivity.this,
							SelectDeviceActivity.class);
					startActivity(mIntent);
					break;
				case UnbindingFail:
					showTipDialog(getResources().getString(R.string.setting_failed));
					break;

				case NetWorkError:
					showTipDialog(getResources().getString(R.string.NetWorkError));
					break;

				default:
					break;
				}
			}

		};
	}
	
	/**
	 * Set in onDestroy so a late unbind result does not try to show a dialog on an activity that
	 * is already gone.
	 */
	public boolean mIsDestory = false;
	
	/**
	 * 显示提示框
	 */
	public void showTipDialog(String msg) {
		// Any tip, failure or network error, also drops the BLE connection before the dialog is
		// shown.
		if (mBluetoothLeService!=null) {
			mBluetoothLeService.close();
		}
		if(!mIsDestory){
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(msg);

        builder.setPositiveButton(getString(android.R.string.ok), null);

        builder.show();
		}
	}

	private void initView() {
		TextView title = findViewById(R.id.title);
		PublicData.getCurSystemLang(this);
		if (PublicData.currentLang.equals("en")) {
			title.setText(getResources().getString(R.string.set_up_en));
		} else
			title.setText(getResources().getString(R.string.device_searching));
		
		btn_bind = findViewById(R.id.bt_bind);
		btn_unbind = findViewById(R.id.bt_remove);

		mBindImage = findViewById(R.id.imageview_pedometer);
		// Fills the binddevice string's format placeholder with the device type chosen earlier,
		// held in PublicData.SELECT_DEVICE_TYPE.
		String str = String.format(
				getResources().getString(R.string.binddevice),PublicData.SELECT_DEVICE_TYPE);
		btn_bind.setText(str);	
		// Reads the binding flag as it stood before this method refreshes it at the
		// isBindingPedometer call below. When bound, the picture follows the stored
		// bind_device_type_key; when unbound, it follows the selected type. A type matching
		// neither string leaves the image unset.
		if (PublicData.BindingPedometer) {
			String bindDeviceType = (String) ConfigHelper.getSharePref(SetUpDeviceActivity.this, "setting", "bind_device_type_key", ConfigHelper.DATA_STRING);
			if (bindDeviceType.equals(getResources().getString(R.string.zefit2))) {
				mBindImage.setBackgroundResource(R.drawable.bind_select_image);
			} else {
				mBindImage.setBackgroundResource(R.drawable.bind_select_image2);
			}
		} else {
			if(PublicData.SELECT_DEVICE_TYPE.equals(getResources().getString(R.string.zefit2))){
				mBindImage.setBackgroundResource(R.drawable.bind_select_image);
			}else if(PublicData.SELECT_DEVICE_TYPE.equals(getResources().getString(R.string.zefit2_Pulse))){
				mBindImage.setBackgroundResource(R.drawable.bind_select_image2);
			}
		}

		top_title_time = findViewById(R.id.top_title_time);
		top_title_battery = findViewById(R.id.top_title_battery);

		btn_bind.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mIntent = new Intent(SetUpDeviceActivity.this,
						TurnOnBluetoothActivity.class);
				startActivity(mIntent);
			}
		});
		
		// Refreshes the shared flag from stored state; the mIsBack2SetActivity check below uses
		// this fresh value.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this,false);
		btn_unbind.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
				builder.setTitle(R.string.remove_hint);
				builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The HTTP request runs on its own thread, since network calls are not
						// allowed on the main thread; the result comes back through mHandler.
						new Thread(UnBindRunnable).start();
					}
				});
				
				builder.setNegativeButton(getString(android.R.string.no), null);
				builder.show();
			}
		});
		if (PublicData.BindingPedometer) {
			mIsBack2SetActivity = true;
		}
	}
	
	/**
	 * Posts userId and watchId, taken from the stored current user and bound device id, to the
	 * unbind address. It maps commonParse's code to a message: 0 gives UnbindingSuccess, 1 or 7784
	 * give UnbindingFail, and any other value gives NetWorkError.
	 */
	Runnable UnBindRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.d(TAG, "---BindRunnable---");
		    String url = StringUtil.getUnBindStr(SetUpDeviceActivity.this);
			Log.d(TAG, "请求地址："+url);
			String method = "post" ;
			String uid = (String) ConfigHelper.getCommonSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_USERID_ITEM",ConfigHelper.DATA_STRING);
			String DeviceID = (String)ConfigHelper.getSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_BIND_ID_ITEM",ConfigHelper.DATA_STRING);
			String params = "userId=" + uid + "&watchId="+DeviceID ;
			int respondStatus=mHttpUtil.httpReq(method, url ,params);
			// httpResponseResult is read from the shared HttpUtil right after httpReq, so this
			// must directly follow the request.
			String respondBody = mHttpUtil.httpResponseResult;
			int i=new HttpResDataService(getApplicationContext()).commonParse(respondStatus,respondBody,"5");
			Log.i(TAG, "------------->>>:" + i);
			switch(i){
				  case  0:
					  mHandler.obtainMessage(UnbindingSuccess,"UnBingOK!").sendToTarget();	 
				      break;
				  case  1:
				  case  7784:
					  mHandler.obtainMessage(UnbindingFail,"UnBindFail!").sendToTarget();	 	 
				      break;
				  default:
					  mHandler.obtainMessage(NetWorkError,"UnBindFail!").sendToTarget();
				      break;
			}
		}
     };

	// 测试是否绑定手环
	private void testBinding() {
		// An intent extra "result" equal to "REG" forces the bind button to show whatever the
		// binding flag says; otherwise the flag alone chooses which button is visible.
		Bundle bundle = getIntent().getExtras();
		String rslt = "";
		if (bundle != null) 
			rslt = bundle.getString("result");
		Log.d(TAG, "=========BindingPedometer flag:" + PublicData.BindingPedometer);
		Log.d(TAG, "=========result flag:" + rslt);
        if ("REG".equals(rslt)){
        	btn_unbind.setVisibility(View.GONE);
        	btn_bind.setVisibility(View.VISIBLE);
        	
        	return;
        }
		if (!(PublicData.BindingPedometer)) {
			btn_unbind.setVisibility(View.GONE);
			btn_bind.setVisibility(View.VISIBLE);
		} else {
			btn_unbind.setVisibility(View.VISIBLE);
			btn_bind.setVisibility(View.GONE);
		}
	}
	
	// 广播接受者
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Battery percent is level scaled by scale; for example level 45 with scale 50
				// gives 45 * 100 / 50 = 90. Integer division drops any fraction.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int percent = level * 100 / scale;

				Log.d(TAG, "===电量：" + percent + "%");

				top_title_battery.setText(percent+"%");
				// The clock text is refreshed only when a battery broadcast arrives, not on a
				// timer.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

	@Override
	protected void onResume() {
		// Re-read on every resume so returning from the bind or select screens shows the current
		// binding state.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this,false);
		Log.d(TAG, "bindeing ="+PublicData.BindingPedometer);
		// 测试是否绑定手环
		testBinding();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// the header fills without waiting for a change. It is paired with unregisterReceiver in
		// onPause.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}
	
	private boolean mIsBack2SetActivity = false;
	
	/**
	 * Also used by the back key with a null view. If a band was bound when the screen was set up,
	 * MainActivity is opened with dateType set to settings_item_key before this screen finishes;
	 * otherwise it just finishes.
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		if (mIsBack2SetActivity) {			
			mIntent.setClass(this, MainActivity.class);
			bundle.putString("dateType",
					"settings_item_key");
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}

		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		mIsDestory = true;
		AppManager.activityStack.remove(this);
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected runs.
	 * The GATT receiver is registered at the same time; onDestroy releases both.
	 */
	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Only from here on can showTipDialog, the unbind success path and the send methods
			// reach the service.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action="+action);
			// Connection state is tracked by matching the service's broadcast action strings
			// exactly; service discovery triggers a command send, and data arrival hands the raw
			// bytes to parseBytesArray.
			if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				getGattServiceAndSendData();
			} else if ("cn.l28w.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytesArray = intent
						.getByteArrayExtra("cn.l28w.appscomm.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据："+NumberUtils.bytes2HexString(bytesArray));
				parseBytesArray(bytesArray);

			}
		}

	};
	
    private void parseBytesArray(byte[] bytes) {
		Logger.d(TAG, "===>>parseBytesArray");
		Logger.d(TAG, "===>>bytes.length:"+bytes.length);
		Logger.d(TAG, "===>>获取到的bytes:"+NumberUtils.bytes2HexString(bytes));
		
		if (bytes.length == 5) {
			if (bytes[0] == 110 && bytes[2] == 0 && bytes[4] == -113) {

			}
		}
		
		if (bytes.length == 6) {
			if (bytes[0] == 110 && bytes[2] == 1) {

			}
		}
	}
    
    private void getGattServiceAndSendData() {
		if (mBluetoothLeService != null)
			mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService="+mGattPedometerService+
				" Ch_1="+mGattPedometerCharacteristic_1+
				" Ch_2="+mGattPedometerCharacteristic_2);
		orderType = 11;
		sendOrderToDevice(orderType);
	}
    
    // Builds the command frame (0x6E ... 0x8F) for the given order type and sends it
    private void sendOrderToDevice(int orderType) {
		// Nothing is built or sent unless the service and both characteristics are non-null.
		if (mBluetoothLeService != null &&mGattPedometerCharacteristic_1!=null&&mGattPedometerCharacteristic_2!=null) {
			Logger.i(TAG, "b================b>>>orderType:" + orderType);
			byte[] datas = null;
			// Taken once, so every date and time byte in a frame comes from the same instant.
			Calendar c = Calendar.getInstance();
			switch (orderType) {
			
			case 1:
				// Each fixed frame starts with 110 (0x6E), has 1 as its second byte and a
				// per-order third byte, and ends with -113 (0x8F); order 11, for example, sends
				// 110, 1, 4, 1, -113.
				datas = new byte[] { 110, 1, 15,1, -113 };
				break;
				
			case 2:
				datas = new byte[] { 110, 1, 27,1, -113 };
				break;
				
			case 11:
				datas = new byte[] { 110, 1, 4,1, -113 };
				break;
			case 18:
				datas = new byte[] { 110, 1, 24,1, -113 };
				break;
				
			case 15:
				// Year uses bytes at index 3 then 2 of NumberUtils.intToByteArray; the other
				// fields use index 3 only. Calendar.MONTH is zero-based, so March yields 2 and is
				// sent as 3.
				datas = new byte[] { 110, 1, 21,
						NumberUtils.intToByteArray(c.get(Calendar.YEAR))[3],
						NumberUtils.intToByteArray(c.get(Calendar.YEAR))[2],
						NumberUtils.intToByteArray(c.get(Calendar.MONTH) + 1)[3],          
						NumberUtils.intToByteArray(c.get(Calendar.DAY_OF_MONTH))[3],
						NumberUtils
								.intToByteArray(c.get(Calendar.HOUR_OF_DAY))[3],
						NumberUtils.intToByteArray(c.get(Calendar.MINUTE))[3],
						NumberUtils.intToByteArray(c.get(Calendar.SECOND))[3],
						-113 };
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Logger.i(TAG, "当前时间="+s.format(c.getTime()));
				break;
			case 19:
				// Carries the current year, month and day in the same byte layout as order 15,
				// followed by three fixed bytes taken at index 3 of intToByteArray.
				datas = new byte[] {110,1,11,0,NumberUtils
						.intToByteArray(c.get(Calendar.YEAR))[3],
						NumberUtils.intToByteArray(c.get(Calendar.YEAR))[2],
						NumberUtils.intToByteArray(c.get(Calendar.MONTH) + 1)[3],
						NumberUtils.intToByteArray(c.get(Calendar.DAY_OF_MONTH))[3],
						NumberUtils.intToByteArray(0xAA)[3],
						NumberUtils.intToByteArray(0x32)[3],
						NumberUtils.intToByteArray(0x32)[3],-113
				};
				break;
			default:
				break;
			}

			// Sends the frame for the order chosen by the switch above, then logs it in hex.
			mBluetoothLeService.sendDataToPedometer(datas);
			Logger.w(TAG, "要发送的命令是="+NumberUtils.bytes2HexString(datas));
		}
	}
    
    
}
