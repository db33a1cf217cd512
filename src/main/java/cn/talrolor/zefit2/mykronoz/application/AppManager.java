/*
 * A single app-wide stack of Activity references; since Stack extends Vector, its operations are
 * synchronized.
 */
package cn.talrolor.zefit2.mykronoz.application;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open screens: each adds itself when created and removes itself when destroyed.
 */
public class AppManager {
	public static final Stack<Activity> activityStack = new Stack<Activity>();
}
