package com.bravolix.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were given.
 */
public class RequestParams {

	final List<String[]> pairs = new ArrayList<String[]>();

	/** Sets the key, replacing an earlier value. */
	public void put(String key, String value) {
		for (String[] pair : pairs) {
			if (pair[0].equals(key)) {
				pair[1] = value;
				return;
			}
		}
		add(key, value);
	}

	/** Appends the key and value. */
	public void add(String key, String value) {
		pairs.add(new String[] { key, value });
	}

	/** key=value&... as given, not encoded. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pair[0]).append('=').append(pair[1]);
		}
		return sb.toString();
	}
}
