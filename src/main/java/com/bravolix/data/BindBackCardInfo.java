package com.bravolix.data;

import java.io.Serializable;

/**
 * The user's credit card (isbank "1") or, without one, the order that binds one (isbank "0").
 */
public class BindBackCardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String isbank;
	public String out_trade_no;
	public String price;
	public String bank;
	public String cardno;
	/** Bank logo. */
	public String url;
}
