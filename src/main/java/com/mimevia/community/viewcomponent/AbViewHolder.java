/*
 * Caches a row's child views: get keeps a SparseArray in convertView's tag, creates it on first
 * use, and fills it with findViewById on a miss. The tag belongs to this cache, so any other
 * setTag on the row breaks the cast.
 */
package com.mimevia.community.viewcomponent;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存：子控件按id缓存在convertView的tag(SparseArray)中，复用的行不再查找。
 */
public class AbViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			// An id that is not found stores null, so it is looked up again on the next call.
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
