/*
 * Lists MyBuyEntity records in rows inflated from my_buy_item, each showing a title, an end date,
 * a code, a used or unused label and a thumbnail. setList has to run before the adapter is
 * attached, since getCount and getView read the list without a null check.
 */
package com.chat.ourtownchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ourtownchat.util.DateUtil;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.entity.MyBuyEntity;

import java.util.ArrayList;

public class MyBuyAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Each thumbnail URL is this prefix followed by the entity's small picture path.
	 */
	private String baseUrl = "http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/upload";
	private ArrayList<MyBuyEntity> list;

	public MyBuyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(ArrayList<MyBuyEntity> list) {
		// Does not call notifyDataSetChanged, so the caller must do so after replacing the list.
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the root layout params of my_buy_item.
			convertView = inflater.inflate(R.layout.my_buy_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView_title);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.textView_endTime);
			holder.tvPanicCode = (TextView) convertView.findViewById(R.id.textView_panicCode);
			holder.tvUseFlag = (TextView) convertView.findViewById(R.id.textView_useFlag);
			holder.ivSmall = (ImageView) convertView.findViewById(R.id.imageView_small);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(list.get(position).getTitle());
		holder.tvEndTime.setText("截止日期：" + DateUtil.getShortNormalTime(list.get(position).getEndTime()));
		holder.tvPanicCode.setText("抢购码：" + list.get(position).getPanicCode());
		// useFlag 0 shows "未验证" in green; any other value shows "已验证" in grey.
		if (list.get(position).getUseFlag() == 0) {
			holder.tvUseFlag.setText("未验证");
			holder.tvUseFlag.setTextColor(Color.parseColor("#00ff00"));
		} else {
			holder.tvUseFlag.setText("已验证");
			holder.tvUseFlag.setTextColor(Color.parseColor("#888888"));
		}
		// Image loading and display are handed to BaseApplication.mInstance.display.
		BaseApplication.mInstance.display(baseUrl + list.get(position).getSmallPicPath(), holder.ivSmall);
		return convertView;
	}
	
	class ViewHolder {
		TextView tvTitle;
		TextView tvEndTime;
		TextView tvPanicCode;
		TextView tvUseFlag;
		ImageView ivSmall;
	}
	
}
