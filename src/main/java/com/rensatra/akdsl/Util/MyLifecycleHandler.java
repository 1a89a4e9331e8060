package com.rensatra.akdsl.Util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's activities: the app is in the foreground while more activities were resumed
 * than paused, and visible while more were started than stopped.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	private static int resumed;
	private static int paused;
	private static int started;
	private static int stopped;

	public static boolean isApplicationInForeground() {
		return resumed > paused;
	}

	public static boolean isApplicationVisible() {
		return started > stopped;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		++resumed;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		++paused;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
