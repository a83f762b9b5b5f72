/*
 * Shows a list of UserCenterRemainItem amounts as selectable price rows, reusing row views through
 * a tagged ViewHolder. Binding happens only while the public mType is 0, which is its default. For
 * any other value, rows are returned as inflated or recycled without new data.
 */
package com.bravolix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.data.UserCenterRemainItem;

import java.util.List;

public class UserCenterRemainMoneyAdapter extends BaseAdapter {

	public int mType;
	private Context mContext;
	private List<UserCenterRemainItem> mData;

	public UserCenterRemainMoneyAdapter(Context context, List<UserCenterRemainItem> remainData) {
		this.mContext = context;
		this.mData = remainData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserCenterRemainItem item = mData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.project_discount_buy_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.OutLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.OutLinearLayout);
			viewHolder.mDiscountPrice = (TextView) convertView
					.findViewById(R.id.mDiscountPrice);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Selected state is set on both the outer layout and the price text, so their
		// state-dependent drawables or colors switch together.
		if (mType == 0) {
				if (item.mIsCheck) {
					viewHolder.OutLinearLayout.setSelected(true);
					viewHolder.mDiscountPrice.setSelected(true);
				}else {
					viewHolder.OutLinearLayout.setSelected(false);
					viewHolder.mDiscountPrice.setSelected(false);
				}
			// mItemPrice is joined with a fixed suffix character, so a price of 50 shows as 50
			// followed by that character.
			viewHolder.mDiscountPrice.setText(item.mItemPrice + "元");
		}
		return convertView;
	}

	class ViewHolder {
		public LinearLayout OutLinearLayout;
		public TextView mDiscountPrice;
	}
}
