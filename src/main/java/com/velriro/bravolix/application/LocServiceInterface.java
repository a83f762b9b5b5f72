/*
 * Callback contract: implementers receive each BDLocation passed to updateMsg.
 */
package com.velriro.bravolix.application;

import com.baidu.location.BDLocation;

public interface LocServiceInterface {
	public void updateMsg(BDLocation llocation);
}
