package com.bravolix.data;

import java.io.Serializable;

/**
 * A map mark: use is the count of free spaces, "-1" when unknown.
 */
public class Overlay implements Serializable {
	private static final long serialVersionUID = 1L;
	public String use;
}
