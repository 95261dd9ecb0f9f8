/*
 * Lists booked services showing name, booker, phone, price and a status button whose label is a
 * fixed prefix followed by the entity's status text. The list can be replaced without redrawing
 * through setInfoList, or with a redraw through refreshList. The adapter also acts as a
 * View.OnClickListener and forwards any click it receives to the callback from setCallBack.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.PreServiceEntity;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.util.List;

public class PreServiceAdapter extends BaseAdapter implements View.OnClickListener{
	private List<PreServiceEntity> list;
	/**
	 * Recomputed on every getCount call: the list size, or 0 for a null list.
	 */
	private  int count=0;
	private Context context;
	private LodingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	
	
	public PreServiceAdapter(Context context,List<PreServiceEntity> list,LodingWaitUtil lodingUtil,SharePreferenceUtil spData){
		this.list=list;
		this.context=context;
		this.lodingUtil=lodingUtil;
		this.spData=spData;
	}
	
	private TextViewCallBack callBack;
	
	public void setCallBack(TextViewCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public int getCount() {
		if(list!=null){
			count=list.size();
		}else{
			count=0;
		}
		return count;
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
	 * Swaps the list without notifying, so the rows keep showing old data until
	 * notifyDataSetChanged runs or refreshList is used.
	 */
	public void setInfoList(List<PreServiceEntity> mlist){
		list=mlist;
	}
	
	/**
	 * Swaps the list and redraws in one step.
	 */
	public synchronized void refreshList(List<PreServiceEntity> mlist){
		list=mlist;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.pre_service_item, null);
			holder.serviceName=(TextView)convertView.findViewById(R.id.serviceName);
			holder.servUserName=(TextView)convertView.findViewById(R.id.servUserName);
			holder.servUserPhone=(TextView)convertView.findViewById(R.id.servUserPhone);
			holder.servicePrice=(TextView)convertView.findViewById(R.id.servicePrice);
			holder.status=(Button)convertView.findViewById(R.id.status_show);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		holder.serviceName.setText(list.get(position).getServiceName());
		holder.servUserName.setText("预约人："+list.get(position).getServicePersonName());
		holder.servUserPhone.setText(list.get(position).getServicePersonPhone());
		holder.servicePrice.setText(list.get(position).getServicePersonPrice());
		String serviceStatu = list.get(position).getServiceStatu();
		// The label is the fixed prefix plus the raw status; by Java string concatenation a null
		// status renders as the text "null".
		holder.status.setText("您的预约"+serviceStatu);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// callBack must have been set through setCallBack before a click arrives.
		callBack.click(v);
	}
	
	public interface TextViewCallBack{
		void click(View view);
	}
	
	/**
	 * Caches the row's child views for reuse by getView on recycled rows.
	 */
	class ViewHolder{
		TextView serviceName;
		TextView servUserName;
		TextView servUserPhone;
		TextView servicePrice;
		TextView evaluate;
		TextView serviceTime;
		Button status;
	}
}
