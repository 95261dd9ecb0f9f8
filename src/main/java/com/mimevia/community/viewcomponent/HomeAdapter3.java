/*
 * Uses the home_item3 layout with 3 columns, so each cell is width/3 tall, for example 360 px when
 * the width is 1080.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;

import com.mimevia.community.R;
import com.mimevia.community.entity.CommonEntity;

import java.util.List;

/**
 * 每行3个的菜单网格适配器(物业九宫格、邻里圈)。
 */
public class HomeAdapter3 extends HomeAdapter {

	public HomeAdapter3(Context context, List<CommonEntity> list, int width) {
		super(context, list, width, R.layout.home_item3, 3);
	}
}
