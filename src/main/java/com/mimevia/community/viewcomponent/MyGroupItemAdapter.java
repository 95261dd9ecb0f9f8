/*
 * Binds group-buy orders to rows in the `my_group_item` layout and drives a payment flow for
 * unpaid orders. When a row's status is "未支付" (unpaid), all three row actions are greyed out and
 * tapping the status text starts an Alipay payment through `PayUtil`. The payment result comes
 * back to `mHandler` as a message. On success, `mHandler` sets the order to "已支付" (paid) and
 * redraws, and the next `getView` then enables the row actions. For paid orders, delivery depends
 * on the remaining delivery count and review depends on `isEvaluate`. These actions start
 * activities for result with the literal request codes 1, 2 and 3.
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
import com.mimevia.community.activity.MyPeiSoRecordActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.io.Serializable;
import java.util.List;

public class MyGroupItemAdapter extends BaseAdapter
{
	
	private List<TuangouInfoEntity> list;
	private Context context;
	private SharePreferenceUtil spData;
	/**
	 * Index of the row whose payment was started last; `mHandler` uses it to find which order to
	 * mark as paid.
	 */
	private int selectedPosition;
	private static final int gray = Color.rgb(138, 138, 138);
	
	public MyGroupItemAdapter(Context context, List<TuangouInfoEntity> list,
			SharePreferenceUtil spData)
	{
		this.context = context;
		this.list = list;
		this.spData = spData;
	}

	public int getCount()
	{
		return list != null ? list.size() : 0;
	}

	public Object getItem(int postion)
	{

		return list.get(postion);
	}

	public long getItemId(int postion)
	{
		return postion;
	}

	public synchronized void refreshList(List<TuangouInfoEntity> items)
	{
		list = items;
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_group_item, parent, false);
		}
		ImageView logo = AbViewHolder.get(convertView, R.id.tupian);
		TextView name = AbViewHolder.get(convertView, R.id.gname);
		TextView num = AbViewHolder.get(convertView, R.id.gnum);
		TextView ordertime = AbViewHolder.get(convertView, R.id.gtime);
		TextView peisongtxt = AbViewHolder.get(convertView, R.id.peisongtxt);
		TextView pingjiatxt = AbViewHolder.get(convertView, R.id.pingjiatxt);
		TextView peisongRecordtxt = AbViewHolder.get(convertView, R.id.peisongRecordtxt);
		TextView orderStatu = AbViewHolder.get(convertView, R.id.orderStatu);
		LinearLayout layout_1 = AbViewHolder.get(convertView,R.id.layout_1);
		LinearLayout layout_2 = AbViewHolder.get(convertView,R.id.layout_2);
		LinearLayout layout_3 = AbViewHolder.get(convertView,R.id.layout_3);
		LinearLayout layout_item=AbViewHolder.get(convertView, R.id.layout_item);

		int orangeColor = context.getResources().getColor(R.color.orange);
		String orderStatus = list.get(position).getOrderStatus();
		int count=list.get(position).getCount();
		int isEvaluate=list.get(position).getIsEvaluate();
		
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+list.get(position).getSmallPic(), logo);
		name.setText(list.get(position).getTuangouTitle());
		// The count shown is the number of deliveries left, and it also decides whether delivery
		// can be requested.
		num.setText("剩余配送次数："+ count);
		ordertime.setText(list.get(position).getOrdertime());
		orderStatu.setText(orderStatus);

		// Unpaid orders have every action disabled, and their status text becomes the entry point
		// for payment.
		if ("未支付".equals(orderStatus)) {
			layout_1.setEnabled(false);
			peisongtxt.setTextColor(gray);
			layout_3.setEnabled(false);
			pingjiatxt.setTextColor(gray);
			layout_2.setEnabled(false);
			peisongRecordtxt.setTextColor(gray);
			orderStatu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPosition=position;
					Product product = new Product();
					// The payment order id is the group-buy id, the body is the cell code, and the
					// price is the group price.
					product.setOrderId(list.get(position).getTuangouId());
					product.setSubject(list.get(position).getTuangouTitle());
					product.setBody(String.valueOf(spData.getCellCode()));
					product.setPrice(list.get(position).getGroupPrice());
					product.setCallBackUrl(DConfig.getUrl("orderItem/orderItemController/orderPayment.do"));
					product.setType(1);
					// `mHandler` is passed to `PayUtil`, which reports the result back to it;
					// message code 1 is the code `mHandler` treats as a payment result.
					new PayUtil(context, mHandler).pay(product);
				}
			});
		}else {
			// Turns off status taps for paid orders, since a recycled row may still carry the
			// payment listener.
			orderStatu.setClickable(false);
			// With 0 deliveries left, delivery is greyed out; any other count, including a
			// negative one, enables it.
			if (0==count) {//配送开关
				layout_1.setEnabled(false);
				peisongtxt.setTextColor(gray);
			}else {
				layout_1.setEnabled(true);
				peisongtxt.setTextColor(orangeColor);
				layout_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("PSENTITY",(Serializable)list.get(position));
						intent.setClass(context, GroupPeiSongActivity.class);
						// The position is passed along with the entity, presumably so the result
						// can be matched to this row.
						intent.putExtra("position", position);
						((Activity)context).startActivityForResult(intent, 1);	
					}
				});
			}
			layout_2.setEnabled(true);
			peisongRecordtxt.setTextColor(orangeColor);
			layout_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("PSENTITY", (Serializable)list.get(position));
					intent.setClass(context, MyPeiSoRecordActivity.class);
					intent.putExtra("position", position);
					((Activity)context).startActivityForResult(intent, 3);
				}
			});
			
			// An `isEvaluate` of 1 means the order has been reviewed; any other value enables the
			// review action.
			if (1==isEvaluate) {
				layout_3.setEnabled(false);
				pingjiatxt.setTextColor(gray);
			}else {
				layout_3.setEnabled(true);
				pingjiatxt.setTextColor(orangeColor);
				layout_3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,GroupOrderEvaluateActivity.class);
						intent.putExtra("orderId", list.get(position).getTuangouId());
						intent.putExtra("position", position);
						((Activity)context).startActivityForResult(intent, 2);		
					}
				});
			}
		}
		// Tapping the row opens the details screen with the whole entity, whatever its payment
		// status.
		layout_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, GroupOrderDetailsActivity.class);
				intent.putExtra("groupEntity", (Serializable)list.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	/**
	 * The payment result is parsed from `msg.obj`; only code 1 with a successful result updates
	 * the order's status.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Result payResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (payResult.isPaySuccess()) {
					list.get(selectedPosition).setOrderStatus("已支付");
					MyGroupItemAdapter.this.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

}
