// Stand-in for the Baidu game SDK, which no package registry serves: see README.
package com.baidu.gamesdk;

import android.app.Activity;

/**
 * The SDK's pause page: shown when the game resumes, hidden when it stops. close() is the player
 * closing the page that shows.
 */
public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	private static ActivityAdPage sShowing = null;
	private final Listener mListener;

	public ActivityAdPage(Activity activity, Listener listener) {
		mListener = listener;
	}

	public void onResume() {
		sShowing = this;
	}

	public void onStop() {
		if (sShowing == this) {
			sShowing = null;
		}
	}

	public static void close() {
		ActivityAdPage page = sShowing;
		if (page != null) {
			sShowing = null;
			page.mListener.onClose();
		}
	}
}
