/*
 * Binds each group-buy order (TuangouInfoEntity) into a my_group_item2 row and wires up the row's
 * actions. getView picks which action areas are enabled from the order's status text, its
 * remaining delivery count and its evaluation flag. Enabled areas launch screens through
 * startActivityForResult on the host, so the context passed in must be an Activity. For an unpaid
 * order, tapping the status text starts an Alipay payment through PayUtil, which reports back to
 * mHandler. The only state shared between that click and the callback is selectedPosition, which
 * mHandler uses to mark that row as paid and redraw the list.
 */
package com.mimevia.community.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.GroupOrderDetailsActivity;
import com.mimevia.community.activity.GroupOrderEvaluateActivity;
import com.mimevia.community.activity.GroupPeiSongActivity;
import com.mimevia.community.activity.MyGroupActivity;
import com.mimevia.community.activity.MyPeiSoRecordActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.io.Serializable;
import java.util.List;

public class MyGroupItemAdapter2 extends BaseAdapter {
	/**
	 * Backing rows; when null, getCount reports 0, and refreshList replaces it as a whole.
	 */
	private List<TuangouInfoEntity> list;
	private Context context;
	private SharePreferenceUtil spData; 
	/**
	 * Grey used for the text of disabled action areas; enabled areas use R.color.orange instead.
	 */
	private static final int gray = Color.rgb(138, 138, 138);
	/**
	 * Row last tapped for payment, read by mHandler when the result arrives, so a second tap
	 * before the first result comes back replaces it.
	 */
	private int selectedPosition;

	public MyGroupItemAdapter2(Context context, List<TuangouInfoEntity> list,SharePreferenceUtil spData) {
		this.context = context;
		this.list = list;
		this.spData = spData;
	}
	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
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
	 * Swaps in the new list reference rather than copying it, then redraws every visible row.
	 */
	public synchronized void refreshList(List<TuangouInfoEntity> items) {
		list = items;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below must set the enabled state and colour of every
		// area it touches, or a row would keep another order's look.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.my_group_item2,
					parent,false);
		}
		ImageView logo = AbViewHolder.get(convertView, R.id.tupian);
		TextView name = AbViewHolder.get(convertView, R.id.gname);
		TextView num = AbViewHolder.get(convertView, R.id.gnum);
		TextView ordertime = AbViewHolder.get(convertView, R.id.gtime);
		TextView peisongtxt = AbViewHolder.get(convertView, R.id.peisongtxt);
		TextView pingjiatxt = AbViewHolder.get(convertView, R.id.pingjiatxt);
		TextView peisongRecordtxt = AbViewHolder.get(convertView, R.id.peisongRecordtxt);		
		TextView orderStatu = AbViewHolder.get(convertView, R.id.orderStatu);
		LinearLayout  layout_1 = AbViewHolder.get(convertView, R.id.layout_1);
		LinearLayout  layout_2 = AbViewHolder.get(convertView, R.id.layout_2);
		LinearLayout  layout_3 = AbViewHolder.get(convertView, R.id.layout_3);
		LinearLayout  layout_item = AbViewHolder.get(convertView, R.id.layout_item);
		int orangeColor = context.getResources().getColor(R.color.orange);
		String orderStatus = list.get(position).getOrderStatus();
		int count = list.get(position).getCount();
		int isEvaluate = list.get(position).getIsEvaluate();
		// The image address is the configured photo base URL followed by the order's small-picture
		// path.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+list.get(position).getSmallPic(), logo); 
		name.setText(list.get(position).getTuangouTitle());
		num.setText("剩余配送次数：" + count);
		ordertime.setText(list.get(position).getOrdertime());
		orderStatu.setText(orderStatus);
		// An unpaid order (status text 未支付) greys and disables all three action areas, and only
		// the status text becomes tappable to pay.
		if ("未支付".equals(orderStatus)) {
			layout_1.setEnabled(false);
			peisongtxt.setTextColor(gray);
			layout_3.setEnabled(false);
			pingjiatxt.setTextColor(gray);
			layout_2.setEnabled(false);
			peisongRecordtxt.setTextColor(gray);
			orderStatu.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {		
					selectedPosition = position;
					// The payment request takes its order id from the tuangou id, its body from
					// the cell code in preferences and its price from the group price, along with
					// type 1 and the orderPayment callback URL.
					Product product = new Product();
					product.setOrderId(list.get(position).getTuangouId());
					product.setSubject(list.get(position).getTuangouTitle());
					product.setBody(String.valueOf(spData.getCellCode()));
					product.setPrice(list.get(position).getGroupPrice());
					product.setCallBackUrl(DConfig.getUrl("orderItem/orderItemController/orderPayment.do"));
					product.setType(1);
					// PayUtil posts its outcome to mHandler, which acts only on message what 1.
					PayUtil util = new PayUtil(context, mHandler);
					util.pay(product);
				}
			});
		} else {
			// Any status other than unpaid turns off clicks on the status text.
			orderStatu.setClickable(false);
			// With no deliveries left (count 0) the delivery area is greyed; a count of 3, for
			// example, enables it so it opens GroupPeiSongActivity with the entity and its
			// position.
			if(count==0){
				layout_1.setEnabled(false);
				peisongtxt.setTextColor(gray);
			}else{
				layout_1.setEnabled(true);
				peisongtxt.setTextColor(orangeColor);
				layout_1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
						Intent intent = new Intent();	
						// The cast requires TuangouInfoEntity to implement Serializable, otherwise
						// it throws when the area is tapped.
						intent.putExtra("PSENTITY", (Serializable)list.get(position));
						intent.setClass(context, GroupPeiSongActivity.class);
						intent.putExtra("position", position);
						((Activity) context).startActivityForResult(intent, MyGroupActivity.REQUEST_SYCS);
					}
				});				
			}
			// The delivery-record area is enabled for every order that is not unpaid, whatever its
			// remaining count.
			layout_2.setEnabled(true);
			peisongRecordtxt.setTextColor(orangeColor);
			layout_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("PSENTITY", (Serializable)list.get(position));
					intent.setClass(context,
							MyPeiSoRecordActivity.class);
					intent.putExtra("position", position);
					((Activity) context).startActivityForResult(intent, MyGroupActivity.REQUEST_CANCEL);
				}
			});
			// An isEvaluate of 1 greys the evaluate area; any other value enables it and sends the
			// order's tuangou id to the evaluation screen.
			if(isEvaluate==1){
				layout_3.setEnabled(false);
				pingjiatxt.setTextColor(gray);
			}else{
				layout_3.setEnabled(true);
				pingjiatxt.setTextColor(orangeColor);
				layout_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								GroupOrderEvaluateActivity.class);
						intent.putExtra("orderId", list.get(position)
								.getTuangouId());
						intent.putExtra("position", position);
						((Activity) context).startActivityForResult(intent, MyGroupActivity.REQUEST_PJ);
					}
				});
			}
		}
		// Tapping the whole row opens the order details in every status, using a plain
		// startActivity because no result is read back.
		layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GroupOrderDetailsActivity.class);
				intent.putExtra("groupEntity", (Serializable)list.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, and
	 * msg.obj must be the raw result string that Result parses.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1: // 支付宝支付
				// On success only the cached entity's status text changes, to 已支付; the redraw then
				// sends that row through the else branch above.
				if (result.isPaySuccess()) {
					list.get(selectedPosition).setOrderStatus("已支付");
					notifyDataSetChanged();
				}
				break;
			}
		};
	};
}
