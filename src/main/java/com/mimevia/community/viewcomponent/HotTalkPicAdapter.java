/*
 * Shows a list of image paths as hottalk_pic_item thumbnails, each loaded by
 * BaseApplication.mInstance.display after prefixing F_PHOTO_URL. The list is kept by reference,
 * and a null list shows no items.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;

import java.util.List;

/**
 * 我型我秀留言图片(缩略图)适配器；图片路径为相对上传目录的路径。
 */
public class HotTalkPicAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	/**
	 * The list comes before the context here, the opposite order from the other adapters.
	 */
	public HotTalkPicAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hottalk_pic_item, null);
		}
		ImageView pic = AbViewHolder.get(convertView, R.id.pic_image);
		// Each path is relative to F_PHOTO_URL; the image view comes from the AbViewHolder cache.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + list.get(position), pic);
		return convertView;
	}
}
