/*
 * Shows reverse group-buy entities, one row per list entry, inflated from inversion_groupon_item.
 * Each row gets the name, the price, the group size, the current participant count and the end
 * time passed through StringUtils.cutStrDate, each behind its Chinese label. refreshAdapter swaps
 * the backing list and asks attached views to redraw, and getView reads that same list by
 * position.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.InversionGrouponEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

/**
 * 反向团购列表适配器：名称、团购价、组团人数、当前参与人数、截止时间。
 */
public class InversionGrouponAdapter extends BaseAdapter {

	private Context context;
	private List<InversionGrouponEntity> list;

	public InversionGrouponAdapter(Context context, List<InversionGrouponEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits to items
	 * appear at the next redraw.
	 */
	public synchronized void refreshAdapter(List<InversionGrouponEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is offered; a reused row keeps its views, and all
			// five fields are rewritten below, so no stale text survives.
			convertView = LayoutInflater.from(context).inflate(R.layout.inversion_groupon_item, null);
		}
		TextView name = AbViewHolder.get(convertView, R.id.grouponName);
		TextView money = AbViewHolder.get(convertView, R.id.grouponMoney);
		TextView num = AbViewHolder.get(convertView, R.id.grouponNuber);
		TextView current = AbViewHolder.get(convertView, R.id.grouponNumber);
		TextView time = AbViewHolder.get(convertView, R.id.grouponTime);
		InversionGrouponEntity entity = list.get(position);
		name.setText(entity.getRevGroupBuyName());
		money.setText("团购价：￥" + entity.getRevGroupBuyPrice());
		num.setText("组团人数：" + entity.getRevGroupBuyNum());
		current.setText("当前参与人数：" + entity.getCurrentNum());
		time.setText("截止时间：" + StringUtils.cutStrDate(entity.getEndTime()));
		return convertView;
	}
}
