// Stand-in for the Baidu game SDK, which no package registry serves: see README.
package com.baidu.gamesdk;

/**
 * The settings handed to BDGameSDK.init.
 */
public class BDGameSDKSetting {
	public enum Orientation { LANDSCAPE, PORTRAIT }

	public enum Domain { RELEASE }

	private Orientation orientation;
	private int appId;
	private String appKey;
	private Domain domain;

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}
}
