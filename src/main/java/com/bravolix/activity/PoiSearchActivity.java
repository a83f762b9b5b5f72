/*
 * Searches places by city and keyword through the map SDK's PoiSearch and returns the chosen
 * place's latitude and longitude as the activity result. search reads both fields, adds the
 * keyword to a comma-separated history in SharedPreferences and requests page 0. onGetPoiResult
 * replaces the list with the page it receives and shows the next-page button only while more pages
 * remain. That button repeats the search with currentPage + 1, using the terms saved by search.
 * Typing filters the history list through SearchAutoAdapter, and tapping a saved text runs that
 * search again.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.velriro.bravolix.R;
import com.bravolix.Adapter.SearchAutoAdapter;
import com.bravolix.data.SearchAutoData;
import com.bravolix.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地点搜索：按城市和关键字搜索，点击结果返回其经纬度
 */
public class PoiSearchActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener {

	private EditText city, searchkey;
	private ListView activearea_list, activearea_history_list;
	private Button map_next_data;
	private PoiSearch mPoiSearch;
	private SearchAutoAdapter mAutoAdapter;
	/**
	 * Holds the places of the page on screen; item click positions index into it, so it must stay
	 * in step with the rows given to the list.
	 */
	private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
	/**
	 * Saved by search so that paging uses the terms of the search that produced the current
	 * results.
	 */
	private String cityName, keyword;
	/**
	 * Zero-based number of the last page received without error.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		findViewById(R.id.iv_back_image).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_text)).setText("搜索");
		city = (EditText) findViewById(R.id.city);
		city.setText("北京");
		searchkey = (EditText) findViewById(R.id.searchkey);
		findViewById(R.id.search).setOnClickListener(this);
		map_next_data = (Button) findViewById(R.id.map_next_data);
		map_next_data.setOnClickListener(this);

		activearea_list = (ListView) findViewById(R.id.activearea_list);
		activearea_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo info = poiInfos.get(position);
				Intent intent = new Intent();
				intent.putExtra("lat", info.location.latitude);
				intent.putExtra("lng", info.location.longitude);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		activearea_history_list = (ListView) findViewById(R.id.activearea_history_list);
		mAutoAdapter = new SearchAutoAdapter(this, 10, this);
		activearea_history_list.setAdapter(mAutoAdapter);
		activearea_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchAutoData data = (SearchAutoData) mAutoAdapter.getItem(position);
				// Only type 0 rows hold a searched text; other rows do nothing here.
				if (data.getType() == 0) {
					searchkey.setText(data.getContent());
					search();
				}
			}
		});
		searchkey.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mAutoAdapter.performFiltering(s);
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.search:
			search();
			break;
		case R.id.map_next_data:// 下一页
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(keyword).pageNum(currentPage + 1));
			break;
		default:
			break;
		}
	}

	private void search() {
		keyword = searchkey.getText().toString().trim();
		cityName = city.getText().toString().trim();
		// A blank keyword is rejected before it reaches the history or the search.
		if (TextUtils.isEmpty(keyword)) {
			UIHelper.ToastMessage(this, "请输入关键字");
			return;
		}
		saveSearchHistory(keyword);
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(keyword).pageNum(0));
	}

	/**
	 * 保存搜索记录，最新的在前，不重复
	 */
	private void saveSearchHistory(String text) {
		SharedPreferences sp = getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY, MODE_PRIVATE);
		// The new text goes first, then the stored items except empty pieces and copies of it;
		// history "b,a" with text "a" becomes "a,b".
		StringBuilder history = new StringBuilder(text);
		// An empty stored value splits into one empty string, which the length check skips.
		for (String item : sp.getString(SearchAutoAdapter.SEARCH_HISTORY, "").split(",")) {
			if (item.length() > 0 && !item.equals(text)) {
				history.append(",").append(item);
			}
		}
		sp.edit().putString(SearchAutoAdapter.SEARCH_HISTORY, history.toString()).commit();
		// The adapter reloads the history just written, then the list redraws.
		mAutoAdapter.initSearchHistory();
		mAutoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Cleared first so a failed search shows an empty list, not the previous page.
		poiInfos.clear();
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			poiInfos.addAll(result.getAllPoi());
			currentPage = result.getCurrentPageNum();
		} else {
			UIHelper.ToastMessage(this, "未找到结果");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (PoiInfo info : poiInfos) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", info.name);
			row.put("address", info.address);
			rows.add(row);
		}
		activearea_list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// getTotalPageNum is a count and currentPage is zero-based: with 3 pages the button shows
		// on page 1 and hides on page 2. An error empties the list, which also hides it.
		boolean hasNext = !poiInfos.isEmpty() && currentPage < result.getTotalPageNum() - 1;
		map_next_data.setVisibility(hasNext ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Releases the search instance created in onCreate.
		mPoiSearch.destroy();
		super.onDestroy();
	}
}
