/*
 * Renders CouponItem entries as selectable rows. Each row shows a checked or unchecked icon from
 * isSelect, an amount image chosen by the item's integer price, the category text and a start to
 * end date range. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.bravolix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.data.CouponItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {

	public int mType;
	private Context mContext;
	private List<CouponItem> mData;
	private CouponItem currentItem = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	public SelectCouponAdapter(Context context, List<CouponItem> mDiscountData) {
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
		// Child views are looked up once per inflated row and cached in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_coupon, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_valible_time = (TextView) convertView.findViewById(R.id.tv_valible_time);
			viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			viewHolder.iv_amount = (ImageView) convertView.findViewById(R.id.iv_amount);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The check icon is set in both branches so a recycled row never shows a stale selection.
		if (item.isSelect) {
			viewHolder.iv_select.setImageResource(R.drawable.check_on_ic);
		}else {
			viewHolder.iv_select.setImageResource(R.drawable.check_off_ic);
		}
		// price must parse as an integer, and only the values 2, 3, 5 and 10 set an amount image.
		int price = Integer.parseInt(item.price);
		switch (price) {
		case 2:
			viewHolder.iv_amount.setImageResource(R.drawable.twoyuan);
			break;
		case 3:
			viewHolder.iv_amount.setImageResource(R.drawable.threeyuan);
			break;
		case 5:
			viewHolder.iv_amount.setImageResource(R.drawable.fiveyuan);
			break;
		case 10:
			viewHolder.iv_amount.setImageResource(R.drawable.tenyuan);
			break;
		default:
			break;
		}
		viewHolder.tv_category.setText(item.category + "");
		// Times are seconds since the epoch, multiplied by 1000 for Date, so "3600" becomes
		// 3,600,000 ms, formatted as yyyy.MM.dd in the default time zone.
		String startTime = dateFormat.format(new Date(Long.parseLong(item.stime)*1000));
		String endTime = dateFormat.format(new Date(Long.parseLong(item.etime)*1000));
		viewHolder.tv_valible_time.setText(startTime + "—" + endTime);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_valible_time;
		public ImageView iv_select;
		public TextView tv_category;
		public ImageView iv_amount;
	}
}
