/*
 * Implements the in-app purchase plugin on top of BDYouxiWrapper. The constructor registers an
 * init callback and starts SDK init on the main thread. payForProduct checks init, network and
 * product info, and logs in first if needed. addPayment then gets an order id from the order
 * server, and payOnline hands it to the SDK pay screen. Outcomes go to IAPWrapper.onPayResult
 * through payResult, and the static mActivity and mIAPOnline make the most recently constructed
 * instance receive them.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class IAPOnlineBDYouxi implements InterfaceIAP {
	// ===========================================================
    // Constants
    // ===========================================================
	
    private static final String LOG_TAG = "IAPOnlineBDGame";
    private static final String ORDER_TYPE = "119";
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    private static Activity mActivity = null;
    /**
     * Points to the latest instance, so results from callbacks are reported under it.
     */
    private static InterfaceIAP mIAPOnline = null;
    private static boolean mDebug = false;
    /**
     * Empty until the order server returns an id, then overwritten on each successful order
     * request.
     */
    private String mOrderId = "";
	// ===========================================================
    // Constructors
    // ===========================================================
	
	public IAPOnlineBDYouxi(Context context) {
		
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity)context;
		mIAPOnline = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
	
	@Override
	public void payForProduct(final Hashtable<String, String> productInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// When init has not succeeded, this only writes a debug log. No payResult is sent
				// for this case.
				if (!BDYouxiWrapper.isInited()) {
					LogD("inited fialed!");
					return;
				}
				
				if (!BDYouxiWrapper.networkReachable(mActivity)) {
					payResult(1, "Network not available!");
					return;
				}
				
				if (null == productInfo) {
					LogD("ProductInfo error!");
					payResult(1, "ProductInfo error!");
					return;
				}
				
				if (BDYouxiWrapper.isLogined()) {
					addPayment(productInfo);
				} else {
					// Not logged in yet: log in first, and pay only after the server token check
					// succeeds. A later account switch reuses this listener (2 or -2) and reports
					// nothing here.
					BDYouxiWrapper.userLogin(mActivity, new ILoginCallback() {
						
						@Override
						public void onSuccessed(int ret, String msg) {
							if (ret != 2) addPayment(productInfo);
						}
						
						@Override
						public void onFailed(int ret, String msg) {
							if (ret != -2) payResult(1, "Login failed");
						}
					});
				}
			}
		});
	}
	
	
    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return BDYouxiWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
    	return BDYouxiWrapper.getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return BDYouxiWrapper.getPluginId();
    }
    
    @Override
	public String getOrderId() {
		return mOrderId;
	}

	// ===========================================================
    // Methods
    // ===========================================================
    
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
    	LogD("initDeveloperInfo invoked " + cpInfo.toString());
    	
    	PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Registered before initSDK so the asynchronous init outcome reaches this plugin:
				// success gives 5, failure gives 6.
				BDYouxiWrapper.setIapInitCallback(new CallBack() {
					@Override
					public void onSuccessed(int ret, String msg) {
						payResult(5, msg);
					}
					@Override
					public void onFailed(int ret, String msg) {
						payResult(6, "initSDK failed! " + msg);
						Log.e(LOG_TAG, "initSDK failed!");
					}
				});
		    	BDYouxiWrapper.initSDK(mActivity, cpInfo);
			}
		});
    }
    
    private void addPayment(Hashtable<String, String> info) {
		try {
			String productId = info.get("Product_Id");
			String productPrice = info.get("Product_Price");
			final String productName = info.get("Product_Name");
			String productCount = info.get("Product_Count");
			String roleId = info.get("Role_Id");
			String roleName = info.get("Role_Name");
			String serverId = info.get("Server_Id");
			
			// All seven fields are required, and a missing one gives result 4. EXT is optional.
			if (productId == null
					|| productPrice == null
					|| productName == null
					|| productCount == null
					|| roleId == null
					|| roleName == null
					|| serverId == null
					) {
				payResult(4, "something is null");
				return;
			}
			
			final String ext = info.get("EXT");//extension info
			
			// For example, price "6" and count "3" give 18.0, and moneyStr becomes "18.00". A
			// non-numeric value throws, which the outer catch turns into result 1.
			final float money = Float.parseFloat(productPrice) * Integer.parseInt(productCount);
			final String moneyStr = String.format("%1$03.2f", money);
			
			Hashtable<String, String> serverInfo = new Hashtable<String, String>();
			serverInfo.put("uapi_key", BDYouxiWrapper.getUApiKey());
			serverInfo.put("uapi_secret", BDYouxiWrapper.getUApiSecret());
			serverInfo.put("order_type", ORDER_TYPE);
			serverInfo.put("money", moneyStr);
			// user_id is included only when a login has been confirmed.
			if(BDYouxiWrapper.isLogined()) {
				serverInfo.put("user_id", BDYouxiWrapper.getUserID());
			}
			
			serverInfo.put("game_user_id", roleId);
			serverInfo.put("game_server_id", serverId);
			serverInfo.put("product_id", productId);
			serverInfo.put("product_name", productName);
			serverInfo.put("coin_num", productCount);
			if(null != ext && ext.length() > 0) {
				serverInfo.put("private_data", ext);
			}
			
			IAPWrapper.getPayOrderId(mActivity, serverInfo, new SdkHttpListener () {

				@Override
				public void onResponse(String response) {
					Log.e("onResponse:", response);
					try {
						JSONObject json = new JSONObject(response);
						if (json.getString("status").equals("ok")) {

							JSONObject jsonData = json.getJSONObject("data");
							// Stored in the field so that getOrderId returns it. A missing data or
							// order_id throws and gives result 1.
							mOrderId = jsonData.getString("order_id");

							// The SDK pay call is posted to the main thread, and an empty or
							// missing EXT is sent as "none".
							PluginWrapper.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									if(TextUtils.isEmpty(ext)){
										payOnline(money, productName, mOrderId, "none");
									}else {
										payOnline(money, productName, mOrderId, ext);
									}
								}
							});
						} else {
							payResult(1, "getPayOrderId faild");
						}
					} catch (Exception e) {
						e.printStackTrace();
						payResult(1, "getPayOrderId faild" + e.toString());
					}
				}

				@Override
				public void onError() {
					payResult(1, "getPayOrderId->onError");
				}
			});

		} catch (Exception e) {
			LogE("Error during payment", e);
			payResult(1, "getPayOrderId faild " + e.toString());
		}
	}
    
    private void payOnline(final float amount, final String productName, final String orderId, final String extInfo) {
    	PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCooperatorOrderSerial(orderId);
        payOrderInfo.setProductName(productName);
        // Converted to cents, rounded to the nearest one, so 18.0 becomes 1800 and 1.05 becomes 105.
        payOrderInfo.setTotalPriceCent(Math.round(amount * 100));
        payOrderInfo.setExtInfo(extInfo);
        BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>(){
            public void onResponse(int resultCode, String resultDesc,
                    PayOrderInfo extraData) {
                // 充值回调
            	
            	// 登录状态标记为有效时，只重置标记，不上报支付结果
				if (BDYouxiWrapper.getLoginValid()) {
					LogD("payOnline:" + BDYouxiWrapper.getLoginValid());
					BDYouxiWrapper.setLoginValid(false);
					return;
        		}
            	
            	// SDK codes 0, -31, -30 and -32 map to results 0, 1, 2 and 7. Any other code
            	// reports nothing.
            	switch(resultCode){
                case 0:
                	payResult(0, resultDesc);
                break;
                case -31:
                	payResult(1, resultDesc);
                break;
                case -30:
                	payResult(2, resultDesc);
                break;
                case -32:
                	payResult(7, resultDesc);
                break;
                
                }
            }
        });
    }
	
	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	private void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	/**
	 * Sends every result through IAPWrapper under the static instance, then logs it when debug
	 * mode is on.
	 */
	private void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mIAPOnline, ret, msg);
		LogD("payResult: " + ret + " msg : " + msg);
	}
}
