/*
 * Shows YouhuiInfoEntity items as youhuiquan_item rows with an image, name, address, end time and
 * creation time. The list comes from the constructor or from refreshList, which also notifies the
 * view. getView reuses convertView when one is given and finds each child through
 * AbViewHolder.get.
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
import com.mimevia.community.entity.YouhuiInfoEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

/**
 * 优惠券适配器
 * 
 */
public class YouHuiQuanAdapter extends BaseAdapter {

	private Context context;

	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private List<YouhuiInfoEntity> list;

	public YouHuiQuanAdapter(Context context, List<YouhuiInfoEntity> list) {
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

	public synchronized void refreshList(List<YouhuiInfoEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.youhuiquan_item, null);
		}
		ImageView img = AbViewHolder.get(view, R.id.storeIcon);
		TextView storeName = AbViewHolder.get(view, R.id.storeName);
		TextView storeInfo = AbViewHolder.get(view, R.id.youhuiInfo);
		TextView time = AbViewHolder.get(view, R.id.storeTime);
		TextView createTime = AbViewHolder.get(view, R.id.storeCreatTime);
		// Every row loads its image from DConfig.F_PHOTO_URL plus the entity's image path, handed
		// to BaseApplication.mInstance.display together with the row's ImageView.
		BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL + list.get(position).getImgPath(), img);
		storeName.setText(list.get(position).getYouhuiName());
		storeInfo.setText(list.get(position).getAddress());
		// The end time is shown after the 截止时间 label, passed through StringUtils.cutStrDate, while
		// the creation time is shown as stored.
		time.setText("截止时间：" + StringUtils.cutStrDate(list.get(position).getEndTime()));
		createTime.setText(list.get(position).getCreateTime());
		return view;
	}
}
