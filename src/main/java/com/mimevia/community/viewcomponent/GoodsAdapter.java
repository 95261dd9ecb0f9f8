/*
 * Binds goods into news_item rows: the image, name, price with its unit, and the intro. The list
 * is the caller's own, so the caller edits it and then calls notifyDataSetChanged; a null list
 * shows no rows.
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
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.GoodsEntity;

import java.util.List;

/**
 * 商家商品适配器：商品图片、名称、价格/单位、介绍。使用调用方的列表，调用方修改后通知刷新。
 */
public class GoodsAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsEntity> list;

	public GoodsAdapter(Context context, List<GoodsEntity> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_item, null);
		}
		ImageView img = AbViewHolder.get(convertView, R.id.tupian);
		TextView name = AbViewHolder.get(convertView, R.id.gname);
		TextView price = AbViewHolder.get(convertView, R.id.new_price);
		TextView unit = AbViewHolder.get(convertView, R.id.goodsUnit);
		TextView intro = AbViewHolder.get(convertView, R.id.saleInfo);
		GoodsEntity entity = list.get(position);
		// goodsImage is a path relative to F_PHOTO_URL.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.goodsImage, img);
		name.setText(entity.goodsName);
		// The price is shown as given, after the currency sign.
		price.setText("￥" + entity.goodsPrice);
		// A unit of "kg" shows as "/kg" after the price. An empty unit, or the text "null", shows
		// nothing, so only the price appears.
		unit.setText(TextUtils.isEmpty(entity.goodsUnit) || "null".equals(entity.goodsUnit) ? "" : "/" + entity.goodsUnit);
		// The intro text is set on every bind, so recycled rows never keep old text.
		intro.setText(entity.goodsIntro);
		return convertView;
	}
}
