/*
 * Sends a form-encoded POST on a new thread for each call and reports the outcome on the main
 * thread. Any 2xx status calls onSuccess with the body. Everything else calls onFailure with the
 * error and any body that was read: connection errors pass their exception, and other statuses get
 * an "HTTP <code>" exception.
 */
package com.bravolix.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form-encoded parameters on a background thread and reports on the main thread.
 */
public class AsyncHttpClient {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		new Thread() {
			@Override
			public void run() {
				// Stays -1 if the request fails before a status arrives, which sends the result to
				// onFailure.
				int code = -1;
				String body = null;
				Throwable error = null;
				try {
					StringBuilder form = new StringBuilder();
					for (String[] pair : params.pairs) {
						if (form.length() > 0) {
							form.append('&');
						}
						// A null value is sent as empty, and spaces become +; pairs (a, "x y") and
						// (b, null) give a=x+y&b=.
						form.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
								.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// Error statuses carry their body in the error stream, which may be null.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						body = bytes.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int status = code;
				final String content = body;
				// A caught exception takes precedence; with none, a 404 is reported as "HTTP 404".
				final Throwable failure = error != null ? error : new Exception("HTTP " + code);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (status >= 200 && status < 300) {
							handler.onSuccess(content);
						} else {
							handler.onFailure(failure, content);
						}
					}
				});
			}
		}.start();
	}
}
