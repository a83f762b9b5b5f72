package com.bravolix.net;

/**
 * Callbacks of AsyncHttpClient, called on the main thread.
 */
public class AsyncHttpResponseHandler {

	/** The body of a 2xx reply. */
	public void onSuccess(String content) {
	}

	/** Any other reply (its body, if any) or a failed connection. */
	public void onFailure(Throwable error, String content) {
	}
}
