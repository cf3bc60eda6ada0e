/*
 * Implemented by a plug-in that needs activity events. PluginWrapper holds one at a time and
 * passes each Activity callback of the same name on to it.
 */
package com.elravik.framework;

import android.content.Intent;

/**
 * The game activity's lifecycle events, handed on by PluginWrapper.
 */
public interface IActivityCallback {
	public void onStop();
	public void onResume();
	public void onRestart();
	public void onPause();
	public void onNewIntent(Intent intent);
	public void onDestroy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
