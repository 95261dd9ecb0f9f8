/*
 * Binds housing entries into cell_select_item rows with an image, a name and an address. The image
 * is sized to a square a quarter of the given width. refreshAdapter replaces the list and redraws;
 * a null list shows no rows.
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
import com.mimevia.community.entity.CellEntity;

import java.util.List;

/**
 * 小区选择适配器：小区图片(宽为屏幕宽度的1/4)、名称、地址。
 */
public class CellSelectAdapter extends BaseAdapter {

	private Context context;
	private List<CellEntity> list;
	/**
	 * Width used for sizing the image; 0 or less leaves the layout's own size.
	 */
	private int width;

	public CellSelectAdapter(Context context, List<CellEntity> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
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
	public synchronized void refreshAdapter(List<CellEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_select_item, null);
		}
		ImageView cellImg = AbViewHolder.get(convertView, R.id.cellImg);
		TextView cellName = AbViewHolder.get(convertView, R.id.cellName);
		TextView cellAddress = AbViewHolder.get(convertView, R.id.cellAddress);
		// With a width of 1080 the image becomes 270x270 px. It is set on every bind, but a
		// recycled row already has the same values.
		if (width > 0 && cellImg.getLayoutParams() != null) {
			cellImg.getLayoutParams().width = width / 4;
			cellImg.getLayoutParams().height = width / 4;
		}
		CellEntity entity = list.get(position);
		// Here imgUrl is used as a full URL, with no F_PHOTO_URL prefix.
		BaseApplication.mInstance.display(entity.getImgUrl(), cellImg);
		cellName.setText(entity.getHouseName());
		cellAddress.setText(entity.getHouseAddress());
		return convertView;
	}
}
