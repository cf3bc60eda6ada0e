// Stand-in for the Baidu game SDK, a sign-in and billing service that no package registry
// serves: see README. Init and login succeed and pay answers -31 (not paid) unless a test sets
// another code.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	private static int sInitResultCode = 0;
	private static int sLoginResultCode = 0;
	private static int sPayResultCode = -31;
	private static long sLastUid = 0;
	private static String sLoginUid = null;
	private static String sLoginAccessToken = null;
	private static IResponse<Void> sChangeAccountListener = null;
	private static PayOrderInfo sLastPayOrderInfo = null;

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> callback) {
		callback.onResponse(sInitResultCode, sInitResultCode == 0 ? "init success" : "init fail", null);
	}

	public static void login(IResponse<Void> callback) {
		if (sLoginResultCode == 0) {
			newSession();
		}
		callback.onResponse(sLoginResultCode, sLoginResultCode == 0 ? "login success" : "login fail", null);
	}

	public static String getLoginUid() {
		return sLoginUid;
	}

	public static String getLoginAccessToken() {
		return sLoginAccessToken;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		sChangeAccountListener = listener;
	}

	/**
	 * The floating ball's account switch: a new account logs in.
	 */
	public static void switchAccount() {
		newSession();
		sChangeAccountListener.onResponse(0, "account switched", null);
	}

	public static void pay(PayOrderInfo orderInfo, String notifyUrl, IResponse<PayOrderInfo> callback) {
		sLastPayOrderInfo = orderInfo;
		callback.onResponse(sPayResultCode, sPayResultCode == 0 ? "pay success" : "pay not done", orderInfo);
	}

	public static PayOrderInfo getLastPayOrderInfo() {
		return sLastPayOrderInfo;
	}

	public static void setInitResultCode(int code) {
		sInitResultCode = code;
	}

	public static void setLoginResultCode(int code) {
		sLoginResultCode = code;
	}

	public static void setPayResultCode(int code) {
		sPayResultCode = code;
	}

	private static void newSession() {
		sLoginUid = String.valueOf(++sLastUid);
		sLoginAccessToken = UUID.randomUUID().toString();
	}
}
