/*
 * Shows a friend list, one row per MyFriendsEntity: the image loaded through
 * BaseApplication.mInstance.display, the name and the SeayContent text. The row layout is fixed
 * when the adapter is built. The public constructor uses my_friends_item, while the protected one
 * lets a subclass supply another layout. refreshAdapter swaps the list and redraws.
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
import com.mimevia.community.entity.MyFriendsEntity;

import java.util.List;

/**
 * 我的好友适配器：头像、昵称、签名。
 */
public class MyFrinedsAdapter extends BaseAdapter {

	protected Context context;
	protected List<MyFriendsEntity> list;
	private int layout;

	public MyFrinedsAdapter(Context context, List<MyFriendsEntity> list) {
		this(context, list, R.layout.my_friends_item);
	}

	/**
	 * A layout given here must contain people_pic, people_name and people_content, because getView
	 * looks those ids up on every row.
	 */
	protected MyFrinedsAdapter(Context context, List<MyFriendsEntity> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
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
	 * Swaps in the new list and triggers a redraw; passing null shows no rows because getCount
	 * treats null as empty.
	 */
	public synchronized void refreshAdapter(List<MyFriendsEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		ImageView pic = AbViewHolder.get(convertView, R.id.people_pic);
		TextView name = AbViewHolder.get(convertView, R.id.people_name);
		TextView content = AbViewHolder.get(convertView, R.id.people_content);
		MyFriendsEntity entity = list.get(position);
		BaseApplication.mInstance.display(entity.getImgUrl(), pic);
		name.setText(entity.getName());
		content.setText(entity.getSeayContent());
		return convertView;
	}
}
