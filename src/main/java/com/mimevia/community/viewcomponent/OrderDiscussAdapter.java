/*
 * Lists order reviews, one row per entity inflated from order_list_activity, each showing the
 * remark, a star rating and the time text. This adapter has no refresh method, so it shows only
 * the list given to the constructor.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.OrderDiscussEntiy;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

/**
 * 订单评论适配器：评论内容、星级、时间。
 */
public class OrderDiscussAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDiscussEntiy> list;

	public OrderDiscussAdapter(Context context, List<OrderDiscussEntiy> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_activity, null);
		}
		TextView remark = AbViewHolder.get(convertView, R.id.Oremark);
		RatingBar stars = AbViewHolder.get(convertView, R.id.Ostars);
		TextView times = AbViewHolder.get(convertView, R.id.Otimess);
		OrderDiscussEntiy entity = list.get(position);
		remark.setText(entity.getRemark());
		// When StringUtils.isEmpty reports the star text empty the rating is 0; otherwise it is
		// parsed as a float, e.g. "4.5" gives four and a half stars, and text that is not a number
		// throws NumberFormatException.
		stars.setRating(StringUtils.isEmpty(entity.getStar()) ? 0 : Float.parseFloat(entity.getStar()));
		times.setText(entity.getTimes());
		return convertView;
	}
}
