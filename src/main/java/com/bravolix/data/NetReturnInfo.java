package com.bravolix.data;

/**
 * Whether the back end accepted a request, and its message.
 */
public class NetReturnInfo {
	public boolean success;
	public String info;
}
