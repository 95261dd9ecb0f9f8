/*
 * Shows a list of maps in dialog_item rows, reading the "activityName" and "activityPhone" keys
 * into two text views. The list is kept by reference, there is no refresh method, and a null list
 * shows no rows.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;

import java.util.List;
import java.util.Map;

/**
 * 参与人列表对话框适配器：每行为参与人的"activityName"与"activityPhone"。
 */
public class DialogAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public DialogAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
		}
		// Views come from the AbViewHolder tag cache, so recycled rows skip findViewById.
		TextView name = AbViewHolder.get(convertView, R.id.dialogTxt);
		TextView tel = AbViewHolder.get(convertView, R.id.dialogTel);
		// A missing key gives null, and the text view is then left blank.
		name.setText(list.get(position).get("activityName"));
		tel.setText(list.get(position).get("activityPhone"));
		return convertView;
	}
}
