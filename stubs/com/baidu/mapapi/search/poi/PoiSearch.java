/*
 * Stand-in for the Baidu place search service (a server that can't be had here): finds places in
 * stubs/data/places.txt (read from the working directory) whose city matches the option's city
 * and whose name or address holds the keyword, 10 to a page. It searches on a background thread
 * and answers on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	static final int PAGE_SIZE = 10;
	private volatile OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		String city = option.city == null ? "" : option.city.trim(), key = option.keyword == null ? "" : option.keyword.trim();
		int page = option.pageNum;
		new Thread(() -> {
			PoiResult result = new PoiResult();
			List<PoiInfo> found = new ArrayList<>();
			try {
				for (String line : Files.readAllLines(new File("stubs/data/places.txt").toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("#") || line.trim().isEmpty()) continue;
					String[] p = line.split("\\|");
					PoiInfo info = new PoiInfo();
					info.name = p[0];
					info.address = p[1];
					info.city = p[2];
					info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
					boolean inCity = city.isEmpty() || info.city.contains(city) || city.contains(info.city);
					if (inCity && (info.name.contains(key) || info.address.contains(key))) found.add(info);
				}
			} catch (Exception e) {
				Log.w("PoiSearch", "places not read", e);
				found.clear();
			}
			result.totalPages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			result.currentPage = page;
			if (page >= 0 && page < result.totalPages) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.pois.addAll(found.subList(page * PAGE_SIZE, Math.min(found.size(), (page + 1) * PAGE_SIZE)));
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				OnGetPoiSearchResultListener l = listener;
				if (l != null) l.onGetPoiResult(result);
			});
		}).start();
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
