/*
 * Posts a login check to a server whose URL is carried inside the request table itself.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpPost;

import java.util.Hashtable;

public class UserWrapper {
	/**
	 * POSTs every field of info but server_url to the URL under server_url.
	 */
	public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		// The table is copied so that removing server_url leaves the caller's table unchanged. The
		// URL entry is never sent as a form field. context is not used.
		Hashtable<String, String> fields = new Hashtable<String, String>(info);
		String serverUrl = fields.remove("server_url");
		SdkHttpPost.post(serverUrl, fields, listener);
	}
}
