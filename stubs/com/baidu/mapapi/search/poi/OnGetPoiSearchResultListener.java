/* Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener: gets a search's result on the main thread. */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);
}
