package com.bravolix.data;

/**
 * A top-up amount to choose.
 */
public class UserCenterRemainItem {
	public int mItemID;
	public boolean mIsCheck;
	public int mItemPrice;
}
