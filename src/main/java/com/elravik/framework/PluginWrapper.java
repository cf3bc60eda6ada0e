/*
 * Holds a main-thread Handler and passes activity lifecycle events to one registered callback.
 * init must run before runOnMainThread is used. Each relay method does nothing until
 * setActivityCallback is called, and a later registration replaces the earlier one.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * The game's activity calls init in onCreate and hands each lifecycle event on to the static
 * method of the same name, which forwards it to the registered IActivityCallback, if any.
 */
public class PluginWrapper {
	private static Handler sMainThreadHandler = null;
	private static IActivityCallback sActivityCallback = null;

	public static void init(Context context) {
		// getMainLooper gives the app's main looper whatever thread init runs on, so posted
		// Runnables always run on the UI thread.
		sMainThreadHandler = new Handler(context.getMainLooper());
	}

	public static void runOnMainThread(Runnable r) {
		// Queues r and returns at once. r runs when the main looper next processes messages, which
		// the tests drive with ShadowLooper.idleMainLooper.
		sMainThreadHandler.post(r);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sActivityCallback = callback;
	}

	/**
	 * The null check lets the activity forward events before any plug-in has registered, and the
	 * same check guards every relay below.
	 */
	public static void onStop() {
		if (sActivityCallback != null) {
			sActivityCallback.onStop();
		}
	}

	public static void onResume() {
		if (sActivityCallback != null) {
			sActivityCallback.onResume();
		}
	}

	public static void onRestart() {
		if (sActivityCallback != null) {
			sActivityCallback.onRestart();
		}
	}

	public static void onPause() {
		if (sActivityCallback != null) {
			sActivityCallback.onPause();
		}
	}

	public static void onNewIntent(Intent intent) {
		if (sActivityCallback != null) {
			sActivityCallback.onNewIntent(intent);
		}
	}

	public static void onDestroy() {
		if (sActivityCallback != null) {
			sActivityCallback.onDestroy();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sActivityCallback != null) {
			sActivityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
