/*
 * Sends a map of fields as a URL-encoded form in an HTTP POST and passes the reply text to a
 * listener. post only starts a thread and returns at once. That thread runs send, which blocks for
 * the whole request, and then calls one listener method from that same thread, so a caller that
 * touches the UI must switch threads itself. Every IOException, including one made from a non-2xx
 * status, reaches the listener as onError with no detail.
 */
package com.elravik.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form-encoded (UTF-8) HTTP POST on a new thread. The reply body goes to onResponse; a failed
 * connection or a reply other than 2xx goes to onError.
 */
public class SdkHttpPost {
	public static void post(final String serverUrl, final Map<String, String> fields, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = send(serverUrl, fields);
				} catch (IOException e) {
					listener.onError();
					return;
				}
				listener.onResponse(response);
			}
		}).start();
	}

	private static String send(String serverUrl, Map<String, String> fields) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are joined as key=value with & between them, in the map's iteration order. An
		// empty map sends an empty body. For example, {a="1 2"} becomes a=1+2, because URLEncoder
		// turns a space into +.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode blocks until the status line arrives. A 404 or 500 is turned into an
			// IOException just below so that it reaches onError like a failed connection.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// The bytes are always decoded as UTF-8, whatever charset the server declares.
			return reply.toString("UTF-8");
		} finally {
			// Runs on the success path and on every exception path alike.
			conn.disconnect();
		}
	}
}
