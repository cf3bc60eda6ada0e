/*
 * Both methods are called on the post's worker thread, not the caller's.
 */
package com.elravik.Util;

/**
 * The answer to an SdkHttpPost: the reply body, or an error.
 */
public interface SdkHttpListener {
	public void onResponse(String response);
	public void onError();
}
