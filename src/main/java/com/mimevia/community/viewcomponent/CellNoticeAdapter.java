/*
 * Binds notice entities into cell_notice_item rows. getView reuses convertView, gets its children
 * through AbViewHolder, and fills title, intro and time plus an optional image loaded by
 * BaseApplication.mInstance.display. refreshAdapter swaps in a new list and redraws; a null list
 * shows no rows.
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
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.CellNoticeEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

/**
 * 小区公告适配器：标题、简介、时间；图片路径相对上传目录，没有图片时隐藏。
 */
public class CellNoticeAdapter extends BaseAdapter {

	private Context context;
	private List<CellNoticeEntity> list;

	public CellNoticeAdapter(Context context, List<CellNoticeEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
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
	 * Keeps the given list by reference, so later changes by the caller appear on the next redraw.
	 */
	public synchronized void refreshAdapter(List<CellNoticeEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the row root's XML layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_notice_item, null);
		}
		TextView title = AbViewHolder.get(convertView, R.id.noticeTitle);
		TextView content = AbViewHolder.get(convertView, R.id.noticeContent);
		TextView time = AbViewHolder.get(convertView, R.id.noticeTime);
		ImageView img = AbViewHolder.get(convertView, R.id.noticeImg);
		CellNoticeEntity entity = list.get(position);
		title.setText(entity.getTitle());
		content.setText(entity.getContentIntro());
		time.setText(entity.getTime());
		String url = entity.getImgUrl();
		// The text "null" is treated as no image, the same as an empty path.
		if (StringUtils.isEmpty(url) || "null".equals(url)) {
			// Visibility is set in both branches, because a recycled row may still hold the
			// previous state.
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			// The image path is relative to F_PHOTO_URL.
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + url, img);
		}
		return convertView;
	}
}
