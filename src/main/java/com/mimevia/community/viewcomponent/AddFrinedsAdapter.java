/*
 * Reuses MyFrinedsAdapter's row binding with the add_friends_item layout, then sets the is_friend
 * icon for each entry.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimevia.community.R;
import com.mimevia.community.entity.MyFriendsEntity;

import java.util.List;

/**
 * 添加好友适配器：同好友行，另以图标标明是否已是好友。
 */
public class AddFrinedsAdapter extends MyFrinedsAdapter {

	public AddFrinedsAdapter(Context context, List<MyFriendsEntity> list) {
		super(context, list, R.layout.add_friends_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent class inflates and fills the row first; the icon lookup then shares the same
		// AbViewHolder tag cache.
		convertView = super.getView(position, convertView, parent);
		ImageView isFriend = AbViewHolder.get(convertView, R.id.is_friend);
		// Both states are set on every bind, because a recycled row still shows the previous
		// entry's icon.
		isFriend.setImageResource(list.get(position).isFriend() ? R.drawable.added_friend : R.drawable.add_friend);
		return convertView;
	}
}
