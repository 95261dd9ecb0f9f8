/*
 * Fills a grid of service types, one cell per PreServiceEntity, showing its name on a background
 * picked by its flag: 1 gives order_type_yes, any other value gives order_type_no. The highlight
 * state lives in the entities, so after flags change the caller calls refresh, which swaps in the
 * list and redraws.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.PreServiceEntity;

import java.util.List;

/**
 * 预约服务类型网格适配器：类型名称，flag为1的类型(当前选中)高亮。
 */
public class orderTypeAdapter extends BaseAdapter {

	private Context context;
	private List<PreServiceEntity> list;

	public orderTypeAdapter(Context context, List<PreServiceEntity> list) {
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

	public synchronized void refresh(List<PreServiceEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_type_item, null);
		}
		TextView type = AbViewHolder.get(convertView, R.id.type);
		type.setText(list.get(position).getServiceName());
		// The background is set on every bind, not only for flag 1, so a recycled cell that was
		// highlighted is reset to order_type_no.
		type.setBackgroundResource(list.get(position).getFlag() == 1 ? R.drawable.order_type_yes : R.drawable.order_type_no);
		return convertView;
	}
}
