// Stand-in for the Baidu game SDK, which no package registry serves: see README.
package com.baidu.gamesdk;

import android.app.Activity;

/**
 * The SDK's activity analytics; the stand-in records nothing.
 */
public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
