/*
 * Fills w_fee_gg_item rows from FeeInfoEntity records, showing owner name, formatted house number,
 * pay period, amount, status, and the getBaseNum and getReadNun values. Unlike WuYeFeeAdapter, the
 * texts carry no label prefixes, and the number is always formatted as a house address.
 * refreshList swaps the list and notifies the attached view to redraw.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.FeeInfoEntity;

import java.util.List;

/**
 * 电费适配器
 * 
 */
public class WyggFeeAdapter extends BaseAdapter {

	private Context context;

	private List<FeeInfoEntity> list;

	public WyggFeeAdapter(Context context, List<FeeInfoEntity> list) {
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

	/**
	 * Replaces the list and calls notifyDataSetChanged so the view re-reads getCount and getView
	 * for the new records.
	 */
	public synchronized void refreshList(List<FeeInfoEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.w_fee_gg_item, null);
		}
		TextView houseName = AbViewHolder.get(view, R.id.house_name);
		TextView payNum = AbViewHolder.get(view, R.id.pay_num);
		TextView payYear = AbViewHolder.get(view, R.id.pay_year);
		TextView payFee = AbViewHolder.get(view, R.id.pay_fee);
		TextView payStatus = AbViewHolder.get(view, R.id.pay_status);
		TextView pay_ds = AbViewHolder.get(view, R.id.pay_ds);
		TextView pay_cbs = AbViewHolder.get(view, R.id.pay_cbs);
		// Same rewrite as the house-number format: for example, 1*2#3-4-05 becomes 1期2栋3单元4层05室,
		// while a number with only one - gets 单元 but no 层.
		String tempHouseNum = list.get(position).getNum().replace("*", "期")
				.replace("#", "栋").replaceFirst("-", "单元")
				.replaceFirst("-", "层");
		payNum.setText(tempHouseNum+"室");
		payYear.setText(list.get(position).getPayYear());
		houseName.setText(list.get(position).getHouseName());
		payFee.setText(list.get(position).getPayFee());
		payStatus.setText(list.get(position).getPayStatus());
		pay_ds.setText(list.get(position).getBaseNum());
		pay_cbs.setText(list.get(position).getReadNun());
		return view;
	}
}
