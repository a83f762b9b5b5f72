package com.bravolix.net;

public class NetUrlManager {

	/** Appends the uid parameter to the url. */
	public static String addUid(String url, String uid) {
		return url + (url.contains("?") ? "&" : "?") + "uid=" + uid;
	}
}
