/*
 * Binds a list of goods orders to rows in the `my_group_item` layout, and lets the user confirm
 * receipt of, cancel or review an order from its row. `getView` decides which row actions are
 * enabled from each order's status, its `isComment` value and its `temp1` flag. Confirming receipt
 * or cancelling goes through three steps: the click handler saves the row index in
 * `selectedPosition`, `sureComfirm` shows a yes/no dialog, and `sendRequestComfirm` posts to the
 * server. On a success response the shared list is changed in place and the adapter refreshes
 * itself. Other actions start activities for result with request codes taken from
 * `MyGoodsActivity`.
 */
package com.mimevia.community.viewcomponent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.Result;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.GroupOrderEvaluateActivity;
import com.mimevia.community.activity.GroupPeiSongActivity;
import com.mimevia.community.activity.MyGoodsActivity;
import com.mimevia.community.activity.MyGoodsOrderDetailsActivity;
import com.mimevia.community.activity.MyPeiSoRecordActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.MyGoodsOrderEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsItemAdapter extends BaseAdapter
{
	
	private List<MyGoodsOrderEntity> list;
	private Context context;
	private SharePreferenceUtil spData;
	/**
	 * Row index of the last receipt, cancel or pay action; the dialog, the HTTP callback and
	 * `mHandler` read it later rather than taking the index as an argument.
	 */
	private int selectedPosition;
	/**
	 * Loading indicator, shown while a confirm or cancel request is in flight and hidden when it
	 * finishes.
	 */
	private LodingWaitUtil lodUtil;
	/**
	 * Colour for actions that are turned off; enabled actions use `R.color.orange`.
	 */
	private static final int gray = Color.rgb(138, 138, 138);
	
	public MyGoodsItemAdapter(Context context, List<MyGoodsOrderEntity> list,
			SharePreferenceUtil spData,LodingWaitUtil lodUtil)
	{
		this.context = context;
		this.list = list;
		this.spData = spData;
		this.lodUtil=lodUtil;
	}

	public int getCount()
	{
		// A null list counts as empty, so the adapter shows no rows until `refreshList` supplies
		// data.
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
	
	/**
	 * Replaces the backing list reference, so later clicks and responses index into the new list.
	 */
	public synchronized void refreshList(List<MyGoodsOrderEntity> items)
	{
		list = items;
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so every view below is reset on each call; otherwise state from an
		// earlier order would carry over.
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
		TextView peisongRecordtxt = AbViewHolder.get(convertView,R.id.peisongRecordtxt);
		TextView orderStatu = AbViewHolder.get(convertView, R.id.orderStatu);
		LinearLayout layout_1 = AbViewHolder.get(convertView,R.id.layout_1);
		LinearLayout layout_2 = AbViewHolder.get(convertView,R.id.layout_2);
		LinearLayout layout_3 = AbViewHolder.get(convertView,R.id.layout_3);
		LinearLayout layout_4 = AbViewHolder.get(convertView,R.id.layout_4);
		TextView tv_delete = AbViewHolder.get(convertView, R.id.tv_delete);
		LinearLayout layout_item=AbViewHolder.get(convertView, R.id.layout_item);
		TextView serviceBtn=AbViewHolder.get(convertView, R.id.serviceBtn);
		
		MyGoodsOrderEntity entity=list.get(position);
		int orangeColor = context.getResources().getColor(R.color.orange);
		String orderStatus = entity.orderStatus;
		// Defaults to 1, which keeps review off when `isComment` is not a number: a null or "abc"
		// value throws, the exception is caught, and the value stays 1.
		int isEvaluate=1;
		try {
			isEvaluate=Integer.parseInt(entity.isComment);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The image URL is the photo base prefix followed by the order's `goodsImage` value.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+entity.goodsImage, logo);
		name.setText(entity.goodsName);
		num.setText("总价: ￥" + entity.totalprice);
		num.setTextColor(Color.parseColor("#CF3E43"));
		ordertime.setText(entity.createTime);
		orderStatu.setText(orderStatus);
		// Hidden and made non-clickable first because a recycled row may have shown the button for
		// a shipped order.
		serviceBtn.setVisibility(View.GONE);
		orderStatu.setClickable(false);
		// Only orders marked "已发货" (shipped) show the service button, which asks the user to
		// confirm receipt (action 1).
		if ("已发货".equals(orderStatus)) {
			serviceBtn.setVisibility(View.VISIBLE);
			serviceBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPosition=position;
					sureComfirm("是否确认收货？", 1);
				}
			});
		}
		// 配送开关
		if ("1".equals(entity.temp1)) {
			layout_1.setEnabled(false);
			peisongtxt.setTextColor(gray);
			layout_4.setEnabled(false);
			tv_delete.setTextColor(gray);
		} else {
			layout_1.setEnabled(true);
			peisongtxt.setTextColor(orangeColor);
			layout_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("PSENTITY", (Serializable)list.get(position));
					intent.setClass(context, GroupPeiSongActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("type", 1);
					((Activity)context).startActivityForResult(intent, MyGoodsActivity.REQUEST_SYCS);	
				}
			});
			layout_4.setEnabled(true);
			tv_delete.setTextColor(orangeColor);
			layout_4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPosition=position;
					sureComfirm("是否确认取消？", 2);						
				}
			});
		}
		// 配送记录开关
		layout_2.setEnabled(true);
		peisongRecordtxt.setTextColor(orangeColor);
		layout_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("PSENTITY", (Serializable)list.get(position));
				intent.setClass(context, MyPeiSoRecordActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				((Activity)context).startActivityForResult(intent, MyGoodsActivity.REQUEST_CANCEL);
			}
		});

		// 评价开关
		if (0==isEvaluate && "已完成".equals(orderStatus)) {
			layout_3.setEnabled(true);
			pingjiatxt.setTextColor(orangeColor);
			layout_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,GroupOrderEvaluateActivity.class);
					intent.putExtra("orderId", list.get(position).orderId);
					intent.putExtra("position", position);
					intent.putExtra("type", 1);
					((Activity)context).startActivityForResult(intent, MyGoodsActivity.REQUEST_PJ);		
				}
			});
		} else {
			layout_3.setEnabled(false);
			pingjiatxt.setTextColor(gray);
		}
		// Tapping anywhere on the row opens the order detail screen, passing only the order id.
		layout_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, MyGoodsOrderDetailsActivity.class);
				intent.putExtra("myOrderId", list.get(position).orderId);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Handles a payment result: on message code 1 with a successful result, it marks the order at
	 * `selectedPosition` as "已支付" (paid) and redraws.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Result payResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (payResult.isPaySuccess()) {
					list.get(selectedPosition).orderStatus="已支付";
					MyGoodsItemAdapter.this.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};


	// 确认弹出框
	private void sureComfirm(String msg, final int which) {
		// The `which` code (1 for receipt, 2 for cancel) is passed through unchanged to
		// `sendRequestComfirm` when the user confirms.
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.customdialog);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(msg);
		Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				sendRequestComfirm(which);
			}
		});
		Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Tapping outside the dialog or pressing back closes it without sending anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	// 确认，取消接口
	private void sendRequestComfirm(final int which) {
		// Builds the request for the order at `selectedPosition`, so that field must be set before
		// the dialog opens.
		RequestParam rp=new RequestParam();
		String url="";
		switch (which) {
		case 1:
			// Confirming receipt sends the user id as well as the order id and house id.
			rp.put("orderId", list.get(selectedPosition).orderId);
			rp.put("userId", spData.getUserId());
			rp.put("houseId", String.valueOf(spData.getCellCode()));
			url=DConfig.getUrl("goods/goodsOrderController/orderReceipt.do");
			break;
			case 2:
				// Cancelling sends only the order id and the house id.
				rp.put("orderId", list.get(selectedPosition).orderId);
				rp.put("houseId", String.valueOf(spData.getCellCode()));
				url=DConfig.getUrl("goods/goodsOrderController/cancelOrder.do");
				break;
		default:
			break;
		}
		// The loading dialog is shown in `onStart` and dismissed in `onFinish`, so it also closes
		// after a failure.
		AbHttpUtil.getInstance(context).post(url, rp, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!TextUtils.isEmpty(content)) {
						Log.d("tag", "content:"+content);
						JSONObject jsonObject=new JSONObject(content);
						int status=jsonObject.optInt("status");
						String msg=jsonObject.optString("message");
						// Only a status of 0 counts as success; for any other status nothing
						// changes and the server message is not shown.
						if (0==status) {
							switch (which) {
							case 1:
								ToastUtil.showShort(context, msg);
								// After receipt the order becomes "已完成" (completed), so the redraw
								// can enable review if `isComment` is 0.
								list.get(selectedPosition).orderStatus="已完成";
								MyGoodsItemAdapter.this.notifyDataSetChanged();
								break;
								case 2:
									ToastUtil.showShort(context, msg);
									// A cancelled order is removed from the shared list, which
									// shifts the index of every later row down by one.
									list.remove(selectedPosition);
									MyGoodsItemAdapter.this.notifyDataSetChanged();
									break;
							default:
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// On a network failure the toast shows the exception message; the list is left
				// unchanged.
				ToastUtil.showShort(context, error.getMessage());
			}
		});
	}
	
}
