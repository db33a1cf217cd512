/*
 * Checks the model-choice screen that the launcher opens: its title, the tiles that pick a model
 * and open set-up, and how Back and the return button hand MainActivity the item of the screen
 * that came before.
 */
package cn.talrolor.zefit2.mykronoz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import apps.utils.PublicData;

import cn.talrolor.zefit2.mykronoz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the app as Android does: the manifest's launcher entry. */
	static Activity launch(Context context) throws Exception {
		// The package manager's launch intent, built from the manifest's launcher entry, names the
		// first screen.
		Intent launcher = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The launcher intent is passed in, so the screen starts exactly as it would from the home
		// screen.
		return Robolectric.buildActivity(screen, launcher).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Leaves the screen by Back or by its return button; gives the screen it opened. */
	static Intent leave(Activity activity, boolean back) {
		if (back) {
			// onKeyDown is called directly, not dispatched through the window.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			activity.findViewById(R.id.btn_return).performClick();
		}
		// Null when nothing was started, which fails the caller's checks.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherOpensModelChoice() throws Exception {
		Activity activity = launch(context);
		assertTrue(activity instanceof SelectDeviceActivity);
		assertEquals("select your device",
				text(activity, R.id.title));
	}

	@Test
	public void tappingATileChoosesThatModelAndOpensSetUp() throws Exception {
		int[][] tiles = { { R.id.layout_zefit2, R.string.zefit2 },
				{ R.id.layout_zefit2_pulse, R.string.zefit2_Pulse } };
		// A fresh launch per tile, so one tile's click cannot affect the next.
		for (int[] tile : tiles) {
			Activity activity = launch(context);
			activity.findViewById(tile[0]).performClick();
			assertEquals(context.getString(tile[1]), PublicData.SELECT_DEVICE_TYPE);
			assertEquals(SetUpDeviceActivity.class.getName(), shadowOf(activity)
					.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void returnAndBackOpenMainActivityWithTheCallersItem() throws Exception {
		// Pairs of ActivityIndex and the expected dateType extra; 0, an index with no item,
		// expects the empty value.
		Object[][] cases = { { 4, "settings_item_key" }, { 3, "remind_item_key" },
				{ 2, "goal_item_key" }, { 0, "" } };
		for (Object[] c : cases) {
			PublicData.ActivityIndex = (Integer) c[0];
			// Each index is tried with both the return button and Back.
			for (boolean back : new boolean[] { false, true }) {
				Activity activity = launch(context);
				Intent next = leave(activity, back);
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(c[1], next.getStringExtra("dateType"));
				assertTrue(activity.isFinishing());
			}
		}
	}
}
