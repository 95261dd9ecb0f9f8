/*
 * Shows nearby deal notices, one row per CellNoticeEntity, inflated from surround_deals_item. Each
 * row gets an image fetched from the entity's URL through BaseApplication.mInstance.display, plus
 * the title and the time text. refreshAdapter replaces the list and redraws, and while the list is
 * null getCount reports no rows.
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
import com.mimevia.community.entity.CellNoticeEntity;

import java.util.List;

/**
 * 周边优惠适配器：商家图片(完整地址)、标题、时间。
 */
public class SurroundDealsAdapter extends BaseAdapter {

	private Context context;
	private List<CellNoticeEntity> list;

	public SurroundDealsAdapter(Context context, List<CellNoticeEntity> list) {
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
	 * Keeps the given reference; a null list gives zero rows rather than an error.
	 */
	public synchronized void refreshAdapter(List<CellNoticeEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and the image, title and time are rebound below, so the
		// image call must run on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.surround_deals_item, null);
		}
		ImageView img = AbViewHolder.get(convertView, R.id.dealsImg);
		TextView title = AbViewHolder.get(convertView, R.id.dealsTitle);
		TextView time = AbViewHolder.get(convertView, R.id.dealsTime);
		CellNoticeEntity entity = list.get(position);
		BaseApplication.mInstance.display(entity.getImgUrl(), img);
		title.setText(entity.getTitle());
		time.setText(entity.getTime());
		return convertView;
	}
}
