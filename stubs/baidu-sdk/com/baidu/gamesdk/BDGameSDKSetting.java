// Stand-in for the Baidu game SDK, which no package registry serves: see README.
package com.baidu.gamesdk;

/**
 * The settings handed to BDGameSDK.init. The stand-in's init reads none of them, so it keeps none.
 */
public class BDGameSDKSetting {
	public enum Orientation { LANDSCAPE, PORTRAIT }

	public enum Domain { RELEASE }

	public void setOrientation(Orientation orientation) {
	}

	public void setAppID(int appId) {
	}

	public void setAppKey(String appKey) {
	}

	public void setDomain(Domain domain) {
	}
}
