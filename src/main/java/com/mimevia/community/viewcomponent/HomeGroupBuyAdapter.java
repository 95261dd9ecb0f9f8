/*
 * Binds flash-sale entries into home_groupbuy_item rows: the picture, title, intro, sale price and
 * struck-through original price. The ArrayList is the caller's own, with no refresh method, so the
 * caller edits it and then calls notifyDataSetChanged; a null list shows no rows.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.QiangGouEntity;

import java.util.ArrayList;

/**
 * 抢购列表适配器：商品小图、标题、简介、抢购价、原价(划线)。使用调用方的列表。
 */
public class HomeGroupBuyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<QiangGouEntity> list;

	public HomeGroupBuyAdapter(Context context, ArrayList<QiangGouEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_groupbuy_item, null);
		}
		ImageView pic = AbViewHolder.get(convertView, R.id.imageView_smallPic);
		TextView title = AbViewHolder.get(convertView, R.id.textView_title);
		TextView intro = AbViewHolder.get(convertView, R.id.textView_intro);
		TextView price = AbViewHolder.get(convertView, R.id.textView_panicBuyPrice);
		TextView oldPrice = AbViewHolder.get(convertView, R.id.textView_originalPrice);
		QiangGouEntity entity = list.get(position);
		// Builds the URL from DConfig.IP and a fixed upload path, not F_PHOTO_URL. smallPicPath is
		// appended right after "upload", so it needs its own leading slash.
		BaseApplication.mInstance.display("http://" + DConfig.IP + "/shopmycellapp/upload" + entity.getSmallPicPath(), pic);
		title.setText(entity.getTitle());
		intro.setText(entity.getIntro());
		// Prices appear as given, between the fixed labels.
		price.setText("抢购价：" + entity.getPanicBuyPrice() + "元");
		oldPrice.setText("原价：" + entity.getOriginalPrice() + "元");
		// setFlags replaces all paint flags on every bind, so recycled rows keep strike-through
		// plus anti-aliasing.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		return convertView;
	}
}
