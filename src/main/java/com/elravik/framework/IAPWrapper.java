/*
 * Static hub that IAP plug-ins use to report pay results to the game and to request an order id
 * from the game's order server. All plug-ins share a single listener slot. A later
 * setPayResultListener replaces the earlier listener, and a result that arrives while no listener
 * is set is dropped.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpPost;

import java.util.Hashtable;

public class IAPWrapper {
	/**
	 * Set by the game to hear each IAP plug-in's pay results.
	 */
	public interface PayResultListener {
		public void onPayResult(InterfaceIAP plugin, int ret, String msg);
	}

	private static PayResultListener sPayResultListener = null;

	public static void setPayResultListener(PayResultListener listener) {
		sPayResultListener = listener;
	}

	/**
	 * POSTs info to the game's order server, the developer info's payOrderServer.
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		// The URL is read when this is called, so Wrapper.setDeveloperInfo must have run first.
		// context is not used.
		SdkHttpPost.post(Wrapper.getDeveloperInfo().get("payOrderServer"), info, listener);
	}

	public static void onPayResult(InterfaceIAP plugin, int ret, String msg) {
		if (sPayResultListener != null) {
			sPayResultListener.onPayResult(plugin, ret, msg);
		}
	}
}
