/*
 * Binds service-phone entries into convent_phone_item rows with name, phone and address. The
 * adapter is itself the click listener for every dial button; each button's tag holds its row's
 * number, and onClick reads the tag to open the dialer. refreshAdapter replaces the list; a null
 * list shows no rows.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.ConventPhoneEntity;

import java.util.List;

/**
 * 便民电话适配器：名称、电话、地址；点拨号按钮打开拨号盘并填入号码。
 */
public class ConventPhoneAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<ConventPhoneEntity> list;

	public ConventPhoneAdapter(Context context, List<ConventPhoneEntity> list) {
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
	 * Stores the new list by reference and redraws the rows.
	 */
	public synchronized void refreshAdapter(List<ConventPhoneEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.convent_phone_item, null);
		}
		TextView name = AbViewHolder.get(convertView, R.id.name);
		TextView phoneNo = AbViewHolder.get(convertView, R.id.phoneNo);
		TextView address = AbViewHolder.get(convertView, R.id.address);
		View phoneBtn = AbViewHolder.get(convertView, R.id.phoneBtn);
		ConventPhoneEntity entity = list.get(position);
		name.setText(entity.getName());
		phoneNo.setText(entity.getPhone());
		address.setText(entity.getAddress());
		// The tag tells the one shared listener which number this row's button dials, and it is
		// reset on each bind for recycled rows.
		phoneBtn.setTag(entity.getPhone());
		phoneBtn.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// ACTION_DIAL only fills the dialer; the user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag()));
		context.startActivity(intent);
	}
}
