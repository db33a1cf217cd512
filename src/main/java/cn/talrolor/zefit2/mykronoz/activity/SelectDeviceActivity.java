/*
 * Shows a picker of two band models and opens SetUpDeviceActivity for the chosen one, passing the
 * choice through the static PublicData.SELECT_DEVICE_TYPE rather than intent extras. The activity
 * adds itself to AppManager.activityStack on create and removes itself on destroy. Returning by
 * the on-screen button or the back key opens MainActivity with a "dateType" extra chosen from
 * PublicData.ActivityIndex, then finishes this screen.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import apps.utils.PublicData;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.application.AppManager;

public class SelectDeviceActivity extends Activity {
	private Context mContext;
	private FrameLayout mLayoutZefit2;
	private FrameLayout mLayoutZefit2Pulse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_view);
		AppManager.activityStack.add(this);
		mContext = this;
		initView();
		setClickListener();
	}

	public void initView() {
		TextView title = findViewById(R.id.title);
		title.setText(getString(R.string.select_your_device));

		mLayoutZefit2 = findViewById(R.id.layout_zefit2);
		mLayoutZefit2Pulse = findViewById(R.id.layout_zefit2_pulse);

	}

	public void setClickListener() {
		mLayoutZefit2.setOnClickListener(onclick);
		mLayoutZefit2Pulse.setOnClickListener(onclick);
	}

	/**
	 * 返回上页
	 * 
	 * @param view
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent(SelectDeviceActivity.this,
				MainActivity.class);
		Bundle bundle = new Bundle();
		// Example: ActivityIndex 3 sends "remind_item_key". Values other than 2, 3 or 4 send an
		// empty string.
		if (PublicData.ActivityIndex == 4) {
			bundle.putString("dateType", "settings_item_key");
		} else if (PublicData.ActivityIndex == 3) {
			bundle.putString("dateType", "remind_item_key");
		} else if (PublicData.ActivityIndex == 2) {
			bundle.putString("dateType", "goal_item_key");
		} else {
			bundle.putString("dateType", "");
		}
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown still runs afterwards, so the default back handling follows the explicit
		// return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onDestroy() {
		AppManager.activityStack.remove(this);
		super.onDestroy();
	}

	public View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.layout_zefit2:
				Intent intentS1 = new Intent(mContext, 
						SetUpDeviceActivity.class);
				// The display name is stored before starting, since the intent itself carries no
				// extras.
				PublicData.SELECT_DEVICE_TYPE = getResources().getString(
						R.string.zefit2);
				startActivity(intentS1);
				break;
			case R.id.layout_zefit2_pulse:
				Intent intentS2 = new Intent(mContext, 
						SetUpDeviceActivity.class);
				PublicData.SELECT_DEVICE_TYPE = getResources().getString(
						R.string.zefit2_Pulse);
				startActivity(intentS2);
				break;
			}
		}
	};
}
