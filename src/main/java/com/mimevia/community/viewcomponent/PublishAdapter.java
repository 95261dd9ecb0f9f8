/*
 * Passes its arguments straight to SaleAdapter and adds no behaviour of its own.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;

import com.mimevia.community.entity.SaleActivityEntity;

import java.util.List;

/**
 * 我的发布列表适配器，行与邻里圈发布列表相同(near_common_item)。
 */
public class PublishAdapter extends SaleAdapter {

	public PublishAdapter(Context context, List<SaleActivityEntity> list) {
		super(context, list);
	}
}
