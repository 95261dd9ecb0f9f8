/*
 * Binds delivery steps into group_wl_item rows, each with a colored dot, a description and a time.
 * refreshList replaces the list by reference and redraws; a null list shows no rows.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.GroupWlEntity;

import java.util.List;

/**
 * 配送物流适配器：每步的说明与时间，状态为true的步骤以绿色圆点标出，其余为蓝色。
 */
public class GroupWlAdapter extends BaseAdapter {

	private Context context;
	private List<GroupWlEntity> list;

	public GroupWlAdapter(Context context, List<GroupWlEntity> list) {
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

	/**
	 * Stores the new list by reference and redraws the rows.
	 */
	public synchronized void refreshList(List<GroupWlEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_wl_item, null);
		}
		TextView dot = AbViewHolder.get(convertView, R.id.wl_img_txt);
		TextView content = AbViewHolder.get(convertView, R.id.wl_content);
		TextView time = AbViewHolder.get(convertView, R.id.wl_time);
		GroupWlEntity entity = list.get(position);
		// The background is set in both cases, because a recycled row keeps the last row's dot.
		dot.setBackgroundResource(entity.isState() ? R.drawable.wl_green : R.drawable.wl_blue);
		content.setText(entity.getContent());
		time.setText(entity.getTime());
		return convertView;
	}
}
