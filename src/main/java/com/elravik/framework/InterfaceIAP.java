/*
 * What a game calls to buy through a payment plug-in. payForProduct returns before any outcome,
 * and the result comes back later through IAPWrapper.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * What a game calls on an IAP plug-in. Results arrive through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> productInfo);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
	public String getPluginId();
	public String getOrderId();
}
