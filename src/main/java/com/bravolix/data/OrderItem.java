package com.bravolix.data;

/**
 * A parking order to pay.
 */
public class OrderItem {
	public String out_trade_no;
	public String time;
	public String price;
	/** The user's coupon count. */
	public String rednum;
	/** The user's balance. */
	public String balance;
	/** The user's bank card number. */
	public String bankno;
}
