package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;

/**
 * The calories month screen; of it only the scale that CaloriesRecordMonthView reads is here.
 */
public class TabSportsNewCaloriesMonthActivity extends Activity {
	/** The screen's density factor, by which the chart sizes its text and lines. */
	public static float scale = 1;
}
