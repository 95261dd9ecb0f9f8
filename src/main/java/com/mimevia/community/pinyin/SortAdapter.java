/*
 * List adapter for city rows. getView shows a group-letter header only on the first row of each
 * letter group, which getPositionForSection finds by scanning from the top. This relies on the
 * list already being sorted so that each group is contiguous, for example by PinyinComparator.
 * updateListView replaces the backing list and refreshes the view.
 */
package com.mimevia.community.pinyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;

import java.util.List;

/**
 * 城市列表：每个字母分组的第一项显示分组字母
 */
public class SortAdapter extends BaseAdapter {
	private List<PhoneModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<PhoneModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 数据变化时刷新列表
	 */
	public void updateListView(List<PhoneModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		// Reuses a recycled row when one is given. Header visibility is set on every call, so a
		// reused row never keeps a stale header.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.city_select_item, null);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		PhoneModel model = list.get(position);
		// With rows A, A, B: row 1 finds A first at position 0 and hides its header, while row 2
		// is the first B and shows its header.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		return view;
	}

	/**
	 * 某分组字母第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan on each call, so the cost grows with the list size.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		// -1 when no row starts with that letter, for example a side-bar letter that has no
		// cities.
		return -1;
	}
}
