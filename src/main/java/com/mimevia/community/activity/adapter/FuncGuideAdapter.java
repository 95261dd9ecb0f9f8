/*
 * Supplies grid cells for the home-page function icons, each showing one entry's image resource
 * and title. A null list is treated as empty.
 */
package com.mimevia.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.FunctionGuideEntity;
import com.mimevia.community.viewcomponent.AbViewHolder;

import java.util.List;

/**
 * 首页功能图标适配器：图标与标题。
 */
public class FuncGuideAdapter extends BaseAdapter {

	private List<FunctionGuideEntity> list;
	private Context context;

	public FuncGuideAdapter(List<FunctionGuideEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public FunctionGuideEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a recycled one is rebound
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.function_guide_item, null);
		}
		// Both child views are fetched and rebound on every call, so a recycled cell never keeps
		// stale content.
		ImageView image = AbViewHolder.get(convertView, R.id.function_guide_item_image);
		TextView title = AbViewHolder.get(convertView, R.id.function_guide_item_title);
		// getImg holds a drawable resource id, not a URL.
		image.setImageResource(list.get(position).getImg());
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
