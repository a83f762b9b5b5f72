/*
 * Backs a search suggestion list with history terms stored as one comma-separated string in
 * SharedPreferences. The constructor loads that history into mOriginalValues and appends a footer
 * entry of type 1 when any terms exist. getView renders type 0 entries as text rows and the footer
 * as a row whose click wipes the stored history. performFiltering narrows the shown list mObjects
 * to entries matching a typed prefix, either at the start of the whole term or of any
 * space-separated word, up to mMaxMatch results.
 */
package com.bravolix.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.data.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {
	public static final String SEARCH_HISTORY = "search_history";
	private Context mContext;
	private ArrayList<SearchAutoData> mOriginalValues;
	/**
	 * 对象集合
	 */
	private List<SearchAutoData> mObjects;

	private final Object mLock = new Object();

	/**
	 * Caps the number of filtered results; a value of zero or less removes the cap.
	 */
	private int mMaxMatch = 10;

	private View.OnClickListener mOnClickListener;

	public SearchAutoAdapter(Context context, int maxMatch,
			View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxMatch;
		mOnClickListener = onClickListener;
		initSearchHistory();
	}

	@Override
	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer 0 rather than null when no list is set.
		return mObjects == null ? 0 : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		SearchAutoData itemData = mObjects.get(position);
		int type = itemData.getType();
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row types, 0 for a history term and 1 for the clear-history footer, taken
		// from each item's own type value.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AutoHolder holder;
		int messageType = getItemViewType(position);
		// A recycled convertView already matches this row's type, because the list view recycles
		// views per view type.
		if (convertView == null) {
			switch (messageType) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.auto_seach_list_item, parent, false);
				holder = new AutoHolder();
				holder.content = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
				break;
			case 1:
				// footer row: clears the search history
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.history_foot, parent, false);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clear();
						notifyDataSetChanged();
					}
				});
				break;
			}
		}

		switch (messageType) {
		case 0:
			holder = (AutoHolder) convertView.getTag();
			SearchAutoData data = (SearchAutoData) mObjects.get(position);
			holder.content.setText(data.getContent());
			break;
		default:
			break;
		}
		return convertView;
	}

	private class AutoHolder {
		TextView content;
	}

	public void initSearchHistory() {

		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY,
				Context.MODE_PRIVATE);
		String string = sp.getString(SEARCH_HISTORY, "");
		// Empty pieces are skipped, so "a,,b" yields two rows plus the footer, and an empty stored
		// string yields no rows and no footer.
		String[] hisArrays = string.split(",");
		mOriginalValues = new ArrayList<SearchAutoData>();
		for (int i = 0; i < hisArrays.length; i++) {
			String content = hisArrays[i];
			if (!TextUtils.isEmpty(content)) {
				mOriginalValues.add(new SearchAutoData()
						.setContent(content));
			}
		}
		if (mOriginalValues.size() != 0) {
			mOriginalValues.add(new SearchAutoData()
					.setType(1));
		}
		mObjects = mOriginalValues;
	}

	public void clear() {
		// Drops the displayed list, empties the original one and then blanks the stored string;
		// commit writes synchronously.
		mObjects = null;
		mOriginalValues.clear();
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY,
				Context.MODE_PRIVATE);
		sp.edit().putString(SEARCH_HISTORY, "").commit();
	}

	public void performFiltering(CharSequence prefix) {

		if (prefix == null || prefix.length() == 0) {
			synchronized (mLock) {
				mObjects = mOriginalValues;
			}
		} else {
			String prefixString = prefix.toString().toLowerCase();

			final int count = mOriginalValues.size();
			final ArrayList<SearchAutoData> newValues = new ArrayList<SearchAutoData>(
					count);

			for (int i = 0; i < count; i++) {
				final String value = mOriginalValues.get(i).getContent();
				final String valueText = value.toLowerCase();

				valueText.contains(prefixString);
				// A prefix match on the whole term adds the lowercased text, while a match on a
				// later word adds the term as stored.
				if (valueText.startsWith(prefixString)) {
					newValues.add(new SearchAutoData()
							.setContent(valueText));
				} else {
					final String[] words = valueText.split(" ");
					final int wordCount = words.length;

					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(prefixString)) {
							newValues.add(new SearchAutoData()
									.setContent(value));
							break;
						}
					}
				}
				// The check runs after each term, so with mMaxMatch set to 10 the loop stops right
				// after the tenth match is added.
				if (mMaxMatch > 0) {
					if (newValues.size() > mMaxMatch - 1) {
						break;
					}
				}
			}

			mObjects = newValues;
		}

		notifyDataSetChanged();
	}

}
