/*
 * Reuses HomeAdapter with the house_lease_item row layout, passing 2, which the class comment
 * gives as two items per row.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;

import com.mimevia.community.R;
import com.mimevia.community.entity.CommonEntity;

import java.util.List;

/**
 * 房屋租赁菜单适配器(每行2个)。
 */
public class HouseLeaseAdapter extends HomeAdapter {

	public HouseLeaseAdapter(Context context, List<CommonEntity> list, int width) {
		super(context, list, width, R.layout.house_lease_item, 2);
	}
}
