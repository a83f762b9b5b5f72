/* Stand-in for the Baidu search SDK's PoiResult: one page of the places a search found. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> pois = new ArrayList<>();
	int currentPage, totalPages;

	/** The places of this page (empty when nothing was found). */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** This page's number, from 0. */
	public int getCurrentPageNum() {
		return currentPage;
	}

	public int getTotalPageNum() {
		return totalPages;
	}
}
