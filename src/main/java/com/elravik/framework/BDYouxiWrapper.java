/*
 * Wraps the BDGameSDK behind static state that the user and payment plugins share. initSDK reads
 * the developer settings, configures and starts the SDK, and hooks analytics and the ad page into
 * the host activity's lifecycle through PluginWrapper. It reports the asynchronous init outcome to
 * both registered init callbacks, so the setters for those callbacks must run before initSDK.
 * userLogin and the floating-window account-switch listener both take the SDK's uid and token and
 * build a request with getInfo. getAccessToken sends that request to the login server and sets the
 * logged-in flag when the server confirms it. The listener from the latest userLogin call also
 * receives account-switch results.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class BDYouxiWrapper {
	private final static String CHANNEL = "bdyouxi";
    /**
     * Set to true only when the SDK init callback reports code 0.
     */
    private static boolean mIsInited = false;
    /**
     * Blocks a second initSDK while one is pending. Only the failure paths reset it, which lets a
     * retry happen.
     */
    private static boolean isIniting = false;
    /**
     * Set to true after the login server accepts the token, or through setLogined.
     */
    private static boolean sIsLogined = false;
    /**
     * This field and the five below are copied from the developer info in initSDK. getInfo and the
     * key and secret getters read them later.
     */
    private static String BaiduGameAppId;
    private static String BaiduGameAppKey;
    private static String BaiduGameOrientation;
    private static String mUApiKey;
    private static String mUApiSecret;
    private static String mAuthLoginServer;
    private final static String SDK_VERSION = "V3.0.0";
    private final static String PLUGIN_VERSION = "V2.0.1.2";
    private final static String PLUGIN_ID = "110000";
    /**
     * Holds the listener from the last userLogin call. The account-switch listener registered in
     * initSDK also reports to it.
     */
    private static ILoginCallback mListener = null;
    private static CallBack mUserInitCallback;
    private static CallBack mIapInitCallback;
    private static CallBack mPauseCallback;
    /**
     * The SDK login uid. getInfo sends it as ext1, and the payment plugin sends it as user_id.
     */
    private static String sUid;
    
    /**
     * getAccessToken clears this flag after each successful token check. The pay callback in
     * IAPOnlineBDYouxi reads it and clears it.
     */
    private static boolean isLoginValid = false;

    /**
     * Returns true at once if init already succeeded, and false while an earlier call is still
     * pending. Otherwise the real outcome arrives later through the init callbacks.
     */
    public static boolean initSDK(Activity act, Hashtable<String, String> curInfo) {

        if (mIsInited) {
        	return true;
        }
        
        if (isIniting) {
            return false;
        }

        isIniting = true;

        BaiduGameAppId = curInfo.get("BaiduGameAppId");
        BaiduGameAppKey = curInfo.get("BaiduGameAppKey");
        BaiduGameOrientation = curInfo.get("BaiduGameOrientation");
        mUApiKey = curInfo.get("uApiKey");
        mUApiSecret = curInfo.get("uApiSecret");
        mAuthLoginServer = curInfo.get("oauthLoginServer");
        
        
        // Orientation is optional: any value other than "landscape", null included, selects
        // portrait.
        if (BaiduGameAppId == null
        		|| BaiduGameAppKey == null
        		|| mAuthLoginServer == null
        		|| mUApiKey == null
        		|| mUApiSecret == null) {
        	Log.e("BaiduGame", "DeveloperInfo something is null.");
        	// Clears the pending flag so that a later call with complete info can try again.
        	isIniting = false;
        	
        	if (mUserInitCallback != null) {
                mUserInitCallback.onFailed(0, "INIT_FAIL DeveloperInfo something is null");
            }
        	if (mIapInitCallback != null) {
                mIapInitCallback.onFailed(0, "INIT_FAIL DeveloperInfo something is null");
            }
        	return false;
        }
        

        final BDGameSDKSetting sdkSetting = new BDGameSDKSetting();
        if ("landscape".equals(BaiduGameOrientation)) {
        	sdkSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        } else {
        	sdkSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }
        // The app id must be a decimal integer string, or parseInt throws out of initSDK.
        sdkSetting.setAppID(Integer.parseInt(BaiduGameAppId));
        sdkSetting.setAppKey(BaiduGameAppKey);
        sdkSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        final  ActivityAnalytics activityAnalytics = new ActivityAnalytics(act);
        // When the ad page closes, the pause callback receives code 0.
        final  ActivityAdPage activityAdPage = new ActivityAdPage(act, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
                if (mPauseCallback != null) {
                    mPauseCallback.onSuccessed(0, "action pause page");
                }
            }
        });
        
        // Forwards the host activity's resume, pause and stop to analytics and the ad page. All
        // other lifecycle events are ignored.
        IActivityCallback activityCallback = new IActivityCallback() {
			@Override
			public void onStop() {
				Log.d("BDYouxiWrapper", "onStop");
				activityAdPage.onStop();
			}
			@Override
			public void onResume() {
				Log.d("BDYouxiWrapper", "onResume");
				activityAnalytics.onResume();
				activityAdPage.onResume();
			}
			@Override
			public void onRestart() {
			}
			@Override
			public void onPause() {
				activityAnalytics.onPause();
			}
			@Override
			public void onNewIntent(Intent intent) {
			}
			@Override
			public void onDestroy() {
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
		};
		PluginWrapper.setActivityCallback(activityCallback);
        BDGameSDK.init(act, sdkSetting, new IResponse<Void>(){
            public void onResponse(int resultCode, String resultDesc, Void extraData){
                // Code 0 marks init as done and notifies both callbacks. Any other code clears
                // isIniting so init can be retried, and reports failure to both.
                switch(resultCode){
                    case 0:
                    	mIsInited = true;
                    	if (mUserInitCallback != null) {
                            mUserInitCallback.onSuccessed(0, "INIT_SUCCESS");
                        }
                    	if (mIapInitCallback != null) {
                            mIapInitCallback.onSuccessed(0, "INIT_SUCCESS");
                        }
                    	break;
                    default:
                        isIniting = false;
                        if (mUserInitCallback != null) {
                            mUserInitCallback.onFailed(0, "INIT_FAIL");
                        }
                        if (mIapInitCallback != null) {
                            mIapInitCallback.onFailed(0, "INIT_FAIL FUNCTION_FLAG_FORCE_CLOSE");
                        }
                    break;
               }
            }
      	});
        // On success, refreshes sUid and rechecks the token with isSwitchAccount true, so the
        // listener receives 2 or -2. On failure, it reports -2 directly.
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() { //悬浮球切换账号回调
            @Override
            public void onResponse(int resultCode, String resultDesc, Void data) {
                Log.d("BDYouxiWrapper", "切换账号");
                switch (resultCode) {
                case 0:
                	Log.d("BDYouxiWrapper", "切换账号 LOGIN_SUCCESS");
                	sUid = BDGameSDK.getLoginUid();
                	// Uses the listener stored by the most recent userLogin call.
                	BDYouxiWrapper.getAccessToken(act, getInfo(BDGameSDK.getLoginAccessToken()), mListener, true);
					break;
                default:
                	mListener.onFailed(-2, "ACCOUNTSWITCH FAIL");
                	break;
                }
            }
        });
       
        // Reflects only whether the SDK answered success before this line runs. Otherwise the
        // result comes through the callbacks.
        return mIsInited;
    }

    public static boolean isInited() {
        return mIsInited;
    }
    
    public static void setUserInitCallback(CallBack userInitCallback) {
        mUserInitCallback = userInitCallback;
    }
    
    public static void setIapInitCallback(CallBack iapInitCallback) {
        mIapInitCallback = iapInitCallback;
    }
    
    public static void setPauseCallback(CallBack pauseCallback) {
        mPauseCallback = pauseCallback;
    }
    
    /**
     * Stores the listener in mListener so account switches reach it too. SDK code 0 leads to the
     * server token check, -20 to onFailed(1), and any other code to onFailed(0).
     */
    public static void userLogin(final Activity act, ILoginCallback listener) {
    	mListener = listener;
    	BDGameSDK.login(new IResponse<Void>(){
            public void onResponse(int resultCode, String resultDesc,
                    Void extraData) { // login回调
                
                Log.d("BDYouxiWrapper", "resultCode:" + resultCode + "resultDesc:" + resultDesc);
                switch (resultCode) {
                case 0: // 登录成功
                	sUid = BDGameSDK.getLoginUid();
                	BDYouxiWrapper.getAccessToken(act, getInfo(BDGameSDK.getLoginAccessToken()),mListener, false);
					break;
                case -20:
                	mListener.onFailed(1, "login cancel");
                	break;
				default:
					mListener.onFailed(0, "login fail");
					break;
                }
            }
        });
    }
    
    public static void setLogined(boolean value) {
    	sIsLogined = value;
    }
    
    public static boolean isLogined() {
        return sIsLogined;
    }
    
    public static String getUserID() {
        return sUid;
    }
    
    public static String getUApiKey() {
    	return mUApiKey;
    }
    
    public static String getUApiSecret() {
    	return mUApiSecret;
    }
    
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }
    
    /**
     * Returns false when there is no active network or when any exception is thrown while querying
     * it.
     */
    public static boolean networkReachable(Context ctx) {

		boolean bRet = false;

		try {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
		}

		return bRet;
	}
    
    /**
     * Verifies the Baidu token with the login server. Only a JSON reply whose status is "ok"
     * counts as logged in. Any other status, an unparsable reply or a failed request reports -1,
     * or -2 for an account switch.
     */
    private static void getAccessToken(Context context, Hashtable<String, String> info, final ILoginCallback listener, final boolean isSwitchAccount) {
        UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
        	@Override
        	public void onResponse(String response) {
        		try {
				Log.d("BDYouxiWrapper response:", response);
				JSONObject json = new JSONObject(response);
					// getString throws JSONException when "status" is missing, and that case is
					// reported like a non-ok status.
					if (json.getString("status").equals("ok")) {
						sIsLogined = true;
						// Clearing the flag here means the next pay callback in IAPOnlineBDYouxi
						// reports its result instead of being swallowed.
						setLoginValid(false);
						
						String ext = json.optString("ext");
						if (ext==null) ext="";
						// A switch success reports 2 instead of 0, so payment code that started a
						// login can ignore it.
						if (isSwitchAccount) {
							// 切换账号
							listener.onSuccessed(2, ext);
						} else {
							// 登录成功
							listener.onSuccessed(0, ext);
						}
					} else {
						if (isSwitchAccount) {
							// 切换账号
							listener.onFailed(-2, "status fail");
						} else {
							// 登录失败
							listener.onFailed(-1, "status fail");
						}
					}
				} catch (JSONException e) {
					if (isSwitchAccount) {
						// 切换账号
						listener.onFailed(-2, "status fail");
					} else {
						// 登录失败
						listener.onFailed(-1, "status fail");
					}
				}
            }

            @Override
            public void onError() {
				listener.onFailed(isSwitchAccount ? -2 : -1, "getAccessToken onError");
			}
        });
    }
    
    /**
     * Builds the login-server request, with the uid as ext1 and the SDK token as ext2.
     * Hashtable.put throws NullPointerException on a null value, so sUid and the token must be set
     * before this runs.
     */
    private static Hashtable<String, String> getInfo(String token) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("server_url", mAuthLoginServer);
        info.put("channel", CHANNEL);
        info.put("uapi_key", mUApiKey);
        info.put("uapi_secret", mUApiSecret);
        info.put("ext1", sUid);
        info.put("ext2", token);
        return info;
    }
    
    /**
     * The pay callback in IAPOnlineBDYouxi.payOnline reads this flag and resets it.
     */
    public static void setLoginValid(boolean _isValid) {
    	isLoginValid = _isValid;
    }
    
    public static boolean getLoginValid() {
    	return isLoginValid;
    }
}
