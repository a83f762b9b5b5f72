package com.bravolix.data;

/**
 * The logged-in user as the back end sends it.
 */
public class UserData {
	public String id;
	public String mobile;
	/** Top-up discount, e.g. "0.8". */
	public String discount;
	/** Unused coupons. */
	public String rednum;
	/** Balance. */
	public String price;
	/** Parking card number. */
	public String ktcardno;
	/** Bound credit card number. */
	public String cardno;
}
