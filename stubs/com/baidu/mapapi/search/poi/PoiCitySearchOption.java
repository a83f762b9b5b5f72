/* Stand-in for the Baidu search SDK's PoiCitySearchOption: a keyword search in one city, one page of 10 at a time. */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city = "", keyword = "";
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** Page to fetch, from 0. */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
