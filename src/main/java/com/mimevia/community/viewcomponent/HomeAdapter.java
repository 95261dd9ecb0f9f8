/*
 * Fills a grid of menu cells, each with an icon looked up by drawable name and a label. The public
 * constructor uses home_item and 4 columns; subclasses pass another layout and column count
 * through the protected constructor. Each cell's height is width divided by columns, so cells come
 * out square when width is the grid's width.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.CommonEntity;

import java.util.List;

/**
 * 菜单网格适配器(每行4个)：图标为CommonEntity中drawable名称对应的图片，下方为名称；
 * 每格高度为屏幕宽度/列数。
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	private List<CommonEntity> list;
	private int width;
	private int layout;
	/**
	 * Divides width into cell height and must not be 0 when width is above 0.
	 */
	private int columns;

	public HomeAdapter(Context context, List<CommonEntity> list, int width) {
		this(context, list, width, R.layout.home_item, 4);
	}

	protected HomeAdapter(Context context, List<CommonEntity> list, int width, int layout, int columns) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.layout = layout;
		this.columns = columns;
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

	public synchronized void refreshAdapter(List<CommonEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			if (width > 0) {
				// With width 1080 and 4 columns, each cell is 270 px tall. AbsListView params are
				// used because the cells go into a grid, and they are set only on inflation, since
				// recycled views keep them.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, width / columns));
			}
		}
		ImageView homeImg = AbViewHolder.get(convertView, R.id.homeImg);
		TextView homeName = AbViewHolder.get(convertView, R.id.homeName);
		CommonEntity ce = list.get(position);
		// 图标按名称在drawable中查找
		int res = context.getResources().getIdentifier(ce.getIcon(), "drawable", context.getPackageName());
		if (res != 0) {
			homeImg.setImageResource(res);
		} else {
			// Clears the image so a recycled cell does not keep the previous icon.
			homeImg.setImageDrawable(null);
		}
		homeName.setText(ce.getName());
		return convertView;
	}
}
