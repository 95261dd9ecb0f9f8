/*
 * Adapts SpringBoardrEntity items to rows inflated from the springboardr layout, showing each
 * item's shop address, name and phone and, when enabled, a picture. The hasImgFlag chosen at
 * construction decides for the whole adapter whether pictures are loaded or the picture view is
 * hidden. refreshAdapter swaps the list and notifies the view. getView reuses convertView when one
 * is passed in and looks up each child through AbViewHolder.get on the row.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.entity.SpringBoardrEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

public class SpringBoardrAdapter extends BaseAdapter {

	private Context context;

	private List<SpringBoardrEntity> list;
	private int count = 0;
	/**
	 * Fixed for the adapter's lifetime, so every row takes the same picture branch and a recycled
	 * row never needs its visibility restored.
	 */
	private boolean hasImgFlag;

	public SpringBoardrAdapter(Context context, List<SpringBoardrEntity> list,
			boolean hasImgFlag) {
		this.context = context;
		this.list = list;
		this.hasImgFlag = hasImgFlag;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		if (list != null) {
			count = list.size();
		}
		return count;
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
	 * Replaces the list and calls notifyDataSetChanged so the view re-reads getCount and getView
	 * for the new items.
	 */
	public synchronized void refreshAdapter(List<SpringBoardrEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context)
					.inflate(R.layout.springboardr, null);// 找到布局文件中每项的布局
		}
		TextView saleconnent = AbViewHolder.get(view, R.id.Scomment);// 信息
		TextView phone = AbViewHolder.get(view, R.id.Sphone);// 电话
		TextView salename = AbViewHolder.get(view, R.id.Sname);// 名字
		ImageView saleIcon = AbViewHolder.get(view, R.id.Spicture);// 图片
		if (hasImgFlag) {
			// 没有图片
			if (StringUtils.isEmpty(list.get(position).getPictare())) {
				saleIcon.setImageDrawable(null);
				saleIcon.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.no_group));
			} else {
				if (list.get(position).getPictare().startsWith("http://")) {
					BaseApplication.mInstance.display(list.get(position).getPictare(), saleIcon);
				}else {
					BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL + list.get(position).getPictare(), saleIcon);
				}
			}
		} else {
			saleIcon.setVisibility(View.GONE);
		}
		saleconnent.setText(list.get(position).getShopAddress());
		salename.setText(list.get(position).getName());
		phone.setText(list.get(position).getPhone());

		return view;
	}
}
