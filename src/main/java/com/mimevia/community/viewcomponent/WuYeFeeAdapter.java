/*
 * Lists FeeInfoEntity records as w_fee_item rows showing owner name, number, pay period, amount
 * and status, each with a text label. The int flag picks how the number is shown: with 1 it is
 * labelled 门牌号 and formatted as a house address, while any other value prints it after 车牌号
 * unchanged. refreshList replaces the list and flag together before notifying, so rows redraw with
 * the matching label.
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

public class WuYeFeeAdapter extends BaseAdapter {
	private Context context;

	private List<FeeInfoEntity> list;

	private int flag;

	public WuYeFeeAdapter(Context context, List<FeeInfoEntity> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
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

	public synchronized void refreshList(List<FeeInfoEntity> items, int flag) {
		this.list = items;
		this.flag = flag;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.w_fee_item,
					null);
		}
		TextView houseName = AbViewHolder.get(view, R.id.house_name);
		TextView payNum = AbViewHolder.get(view, R.id.pay_num);
		TextView payYear = AbViewHolder.get(view, R.id.pay_year);
		TextView payFee = AbViewHolder.get(view, R.id.pay_fee);
		TextView payStatus = AbViewHolder.get(view, R.id.pay_status);
		// These bare labels remain when the number is null, so the row still shows which kind of
		// number is absent; with a null number and a flag other than 1 or 2, the label is left as
		// it was.
		if (flag == 1) {
			payNum.setText("门牌号：");
		} else if (flag == 2) {
			payNum.setText("车牌号：");
		}
		if (list.get(position).getNum() != null) {
			if (flag == 1) {
				// Separators are rewritten in order: every * becomes 期, every # becomes 栋, the
				// first - becomes 单元 and the next 层. For example, 3*5#2-8-01 becomes 3期5栋2单元8层01,
				// and 室 is then appended.
				String tempHouseNum = list.get(position).getNum().replace("*", "期")
						.replace("#", "栋").replaceFirst("-", "单元")
						.replaceFirst("-", "层");
				payNum.setText("门牌号："+tempHouseNum+"室");
			} else {
				payNum.setText("车牌号："+list.get(position).getNum());
			}
		}
		payYear.setText("缴费年月："+list.get(position).getPayYear());
		houseName.setText("业主姓名："+list.get(position).getHouseName());
		payFee.setText(list.get(position).getPayFee());
		String statusTemp = list.get(position).getPayStatus();
		if ("未缴费".equals(statusTemp)) {
		}
		payStatus.setText("当前状态："+list.get(position).getPayStatus());

		return view;
	}
}
