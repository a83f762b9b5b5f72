package com.bravolix.data;

import java.io.Serializable;

public class CouponItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String price;
	public String category;
	/** Valid from, unix seconds. */
	public String stime;
	/** Valid until, unix seconds. */
	public String etime;
	public String desc;
	public boolean isSelect;
}
