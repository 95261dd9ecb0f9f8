/*
 * Backs an Android list with SaleActivityEntity rows, inflating near_common_item for each new row
 * and filling in its name, time, detail text and icon. The list comes from the constructor and can
 * later be replaced through setInfoList or refreshAdapter, but only refreshAdapter tells the
 * attached view to redraw. getView keeps a ViewHolder in each row's tag, so the findViewById
 * lookups run once per inflated row and recycled rows read them back from the tag.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.entity.SaleActivityEntity;

import java.util.List;

public class SaleAdapter extends BaseAdapter {

	private Context context;
	private List<SaleActivityEntity> list;
	/**
	 * Holds the last non-null list size; when the list is null, getCount returns this value
	 * unchanged, which is 0 if no list was ever set.
	 */
	private int count = 0;

	public SaleAdapter(Context context, List<SaleActivityEntity> list) {
		this.context = context;
		this.list = list;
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
	 * Replaces the list without calling notifyDataSetChanged, so the view shows the new data only
	 * after a later refresh.
	 */
	public void setInfoList(List<SaleActivityEntity> mlist) {
		this.list = mlist;
	}

	public synchronized void refreshAdapter(List<SaleActivityEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Either freshly filled for a new row or read back from a recycled row's tag; every field
		// is overwritten below, so nothing from the previous item survives.
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.near_common_item, null);// 找到布局文件中每项的布局
			vh.salename = (TextView) convertView.findViewById(R.id.salename);
			vh.saleTime = (TextView) convertView.findViewById(R.id.saleTime);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.saleInfo = (TextView) convertView.findViewById(R.id.saleInfo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 给所有布局文件上的控件赋值
		vh.salename.setText(list.get(position).getName());
		vh.saleTime.setText(list.get(position).getTime());
		vh.saleInfo.setText("简介：" + list.get(position).getOprateDetail());
		// 商对图片
		String url = list.get(position).getIcon();
		// An empty icon, or the literal text "null", shows the no_pic drawable, which also
		// replaces any image left on a recycled row; any other value is appended to
		// DConfig.F_PHOTO_URL and passed to BaseApplication.mInstance.display.
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			vh.iv_icon.setImageResource(R.drawable.no_pic);
		} else {
			BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL + url,
					vh.iv_icon);
		}

		return convertView;
	}

	class ViewHolder {
		TextView salename;
		TextView saleTime;
		ImageView iv_icon;
		TextView saleInfo;
	}
}
