package cn.talrolor.zefit2.mykronoz.activity;

import android.app.Activity;

/**
 * The app's main screen. The return buttons open it with the extra dateType naming the item to
 * show (settings_item_key, remind_item_key, goal_item_key or ""); its items are not part of
 * these files.
 */
public class MainActivity extends Activity {
}
