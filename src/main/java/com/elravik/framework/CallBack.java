/*
 * Reports an outcome as a result code and a message.
 */
package com.elravik.framework;

public interface CallBack {
	public void onSuccessed(int ret, String msg);
	public void onFailed(int ret, String msg);
}
