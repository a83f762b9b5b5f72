/*
 * Binds a list of CouponItem objects to coupon rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. getView picks the row background from the coupon's integer
 * price and toggles an expandable description panel from the item's isSelect flag. It also shows
 * the category, the description and a start to end date range. The list is kept by reference, so
 * callers change it and then notify the adapter.
 */
package com.bravolix.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.data.CouponItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	public int mType;
	private Context mContext;
	private List<CouponItem> mData;
	private CouponItem currentItem = null;
	/**
	 * One formatter is shared by all rows, and its output uses the device's default time zone and
	 * locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	public CouponAdapter(Context context, List<CouponItem> mDiscountData) {
		this.mContext = context;
		this.mData = mDiscountData;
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
		CouponItem item = mData.get(position);
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_coupon, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ll_main_item = (RelativeLayout) convertView.findViewById(R.id.ll_main_item);
			viewHolder.layout_coupon_desc = (LinearLayout) convertView.findViewById(R.id.layout_coupon_desc);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			viewHolder.tv_valible_time = (TextView) convertView.findViewById(R.id.tv_valible_time);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.iv_open = (ImageView) convertView.findViewById(R.id.iv_open);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Both branches set the icon and the visibility because a recycled row still carries the
		// previous item's state.
		if (item.isSelect) {
			viewHolder.iv_open.setImageResource(R.drawable.coupon_desc_open);
			viewHolder.layout_coupon_desc.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_open.setImageResource(R.drawable.coupon_desc_close);
			viewHolder.layout_coupon_desc.setVisibility(View.GONE);
		}
		
		// price must be integer text or parseInt throws NumberFormatException; 2 and 5 share one
		// background, 10 has its own, and 3 shares the fallback used for every other value.
		int price = Integer.parseInt(item.price);
		switch (price) {
		case 2:
			viewHolder.ll_main_item.setBackgroundColor(Color.parseColor("#fb7870"));
			break;
		case 3:
			viewHolder.ll_main_item.setBackgroundColor(Color.parseColor("#51a3ff"));
			break;
		case 5:
			viewHolder.ll_main_item.setBackgroundColor(Color.parseColor("#fb7870"));
			break;
		case 10:
			viewHolder.ll_main_item.setBackgroundColor(Color.parseColor("#e6a259"));
			break;
		default:
			viewHolder.ll_main_item.setBackgroundColor(Color.parseColor("#51a3ff"));
			break;
		}
		viewHolder.tv_price.setText(item.price + "");
		viewHolder.tv_category.setText(item.category + "");
		// stime and etime are read as seconds and scaled to milliseconds, so "86400" becomes
		// 86,400,000 ms, one day after the epoch, shown in the device time zone.
		String startTime = dateFormat.format(new Date(Long.parseLong(item.stime)*1000));
		String endTime = dateFormat.format(new Date(Long.parseLong(item.etime)*1000));
		viewHolder.tv_valible_time.setText(startTime + "—" + endTime);
		viewHolder.tv_desc.setText(item.desc + "");
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout ll_main_item;
		public LinearLayout layout_coupon_desc;
		public TextView tv_price;
		public TextView tv_category;
		public TextView tv_valible_time;
		public TextView tv_desc;
		public ImageView iv_open;
	}
}
