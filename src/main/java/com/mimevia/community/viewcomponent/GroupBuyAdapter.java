/*
 * Binds group-buy entries into groupbuy_item rows: the image, title, group price, struck-through
 * original price and a deadline line. refreshList replaces the list by reference and redraws; a
 * null list shows no rows.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

/**
 * 团购列表适配器：商品图片、名称、团购价、原价(划线)、截止时间。
 */
public class GroupBuyAdapter extends BaseAdapter {

	private Context context;
	private List<TuangouInfoEntity> list;

	public GroupBuyAdapter(Context context, List<TuangouInfoEntity> list) {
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
	public synchronized void refreshList(List<TuangouInfoEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groupbuy_item, null);
		}
		ImageView icon = AbViewHolder.get(convertView, R.id.storeIcon);
		TextView name = AbViewHolder.get(convertView, R.id.storeName);
		TextView newPrice = AbViewHolder.get(convertView, R.id.new_price);
		TextView oldPrice = AbViewHolder.get(convertView, R.id.old_price);
		TextView gtime = AbViewHolder.get(convertView, R.id.gtime);
		TuangouInfoEntity entity = list.get(position);
		// The small picture path is relative to F_PHOTO_URL.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getSmallPic(), icon);
		name.setText(entity.getTuangouTitle());
		newPrice.setText("￥" + entity.getGroupPrice());
		oldPrice.setText("￥" + entity.getOrginalPrice());
		// setFlags replaces all paint flags, so every bind leaves exactly strike-through plus
		// anti-aliasing, whether the row is new or recycled.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The end time passes through StringUtils.cutStrDate before it is shown after the label.
		gtime.setText("截止时间：" + StringUtils.cutStrDate(entity.getEndTime()));
		return convertView;
	}
}
