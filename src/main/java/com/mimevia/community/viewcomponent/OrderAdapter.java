/*
 * Binds a list of order entities to rows showing id, picture, name, status, total, date and star
 * rating, and turns each row's action button into an evaluate or a receive control depending on
 * the status text. Tapping evaluate starts OrderEvaluateActivity for a result with request code 2,
 * passing the order id and the row position. Tapping receive stores the row in receiptPosition and
 * opens a confirmation dialog; on confirm a receipt request is posted, and a status 0 reply flips
 * that row's status locally and redraws. The list is replaced as a whole through refreshAdapter,
 * while the loading dialog helper and preference store come from the caller.
 */
package com.mimevia.community.viewcomponent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.OrderEvaluateActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.MyOrderEntiy;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter{
	private List<MyOrderEntiy> list;
	/**
	 * Last size seen by getCount; it is only updated while the list is non-null, so it stays 0
	 * until a non-null list arrives.
	 */
	private  int count=0;
	private Context context;
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	/**
	 * Row whose receive button was tapped last. sendRequestComfirm reads it after the dialog is
	 * confirmed, so a tap on another row before confirming retargets the request.
	 */
	private int receiptPosition =0;

	public OrderAdapter(Context context,List<MyOrderEntiy> ilist,LodingWaitUtil lodUtil,SharePreferenceUtil spData){
		this.context=context;
		this.list=ilist;
		this.lodUtil=lodUtil;
		this.spData=spData;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public int getCount() {
		if(list!=null){
			count=list.size();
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
	 * Replaces the backing list reference and asks attached views to rebind from it.
	 */
	public synchronized void refreshAdapter(List<MyOrderEntiy> ilist){
		this.list=ilist;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored as their tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.my_order_list, null);
			holder.Id=(TextView)convertView.findViewById(R.id.Onum);
			holder.Opicture=(ImageView)convertView.findViewById(R.id.Opicture);
			holder.Oname=(TextView)convertView.findViewById(R.id.Oname);
			holder.Ostate=(TextView)convertView.findViewById(R.id.Ostate);
			holder.orderTotal=(TextView)convertView.findViewById(R.id.orderTotal);
			holder.Otime=(TextView)convertView.findViewById(R.id.Otime);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.ratingBar);
			holder.serviceBtn=(TextView)convertView.findViewById(R.id.serviceBtn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.Id.setText("订单号："+list.get(position).getId());
		String picture = list.get(position).getPicture();
		// The image URL is the configured photo prefix followed by the entity's picture value.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL +picture,holder.Opicture);
		holder.Oname.setText(list.get(position).getName());
		holder.Ostate.setText(list.get(position).getOrderStatus());
		holder.ratingBar.setRating((float) list.get(position).getStar());
		String total=list.get(position).getTotal();
		// When StringUtils.isEmpty reports the total as empty, the label shows 0; otherwise the
		// raw string follows the currency sign, e.g. "12.5" shows ￥12.5.
		if(StringUtils.isEmpty(total)){
			holder.orderTotal.setText("总价：￥0");
		}else{
			holder. orderTotal.setText("总价：￥"+total);
		}

		holder.Otime.setText(list.get(position).getDater());
		String code = list.get(position).getCode();
		final String serviceStatu = list.get(position).getOrderStatus();
		// Rows are recycled, so every branch sets the button's visibility and both visible
		// branches replace its click listener. A row therefore never keeps the action of the order
		// it showed before.
		if("已完成".equals(serviceStatu)){
			holder.serviceBtn.setVisibility(View.VISIBLE);
			holder.serviceBtn.setText("评   价");
			holder.serviceBtn.setTextColor(context.getResources().getColor(R.color.blue));
			holder.serviceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,OrderEvaluateActivity.class);
					// The context must be an Activity for the cast below to succeed.
					intent.putExtra("orderId",list.get(position).getId());
					intent.putExtra("position",position);
					((Activity)context).startActivityForResult(intent,2);
				}
			});
		}else if("已发货".equals(serviceStatu)){
			holder.serviceBtn.setVisibility(View.VISIBLE);
			holder.serviceBtn.setText("收  货");
			holder.serviceBtn.setTextColor(context.getResources().getColor(R.color.blue));
			holder.serviceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Record the row before opening the dialog; the request sent on confirm reads
					// receiptPosition.
					receiptPosition = position;
					sureComfirm();
				}
			});
		} else {
			holder.serviceBtn.setVisibility(View.GONE);
		}
		holder.Ostate.setText(serviceStatu);
		return convertView;
	}

	/**
	 * Shows a modal confirmation. Only the confirm button goes on to the network call; cancel,
	 * back or an outside tap just dismiss the dialog.
	 */
	private void sureComfirm(){
		final Dialog dialog = new Dialog(context,R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.customdialog);
		TextView tv = (TextView)dialog.findViewById(R.id.message);
		tv.setText("是否确认收货？");
		Button confirm_btn=(Button)dialog.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendRequestComfirm();
			}
		});
		Button cancel_btn=(Button)dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Confirms receipt of the order at receiptPosition. On status 0 the row is marked "已完成"
	 * locally, so it shows the evaluate button without a reload.
	 */
	private void sendRequestComfirm() {
		RequestParam rp = new RequestParam();
		// The order id is read when the request is built, from whatever list the adapter holds at
		// that moment.
		rp.put("orderId", list.get(receiptPosition).getId());
		rp.put("userId", spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		httpUtil.post(DConfig.getUrl("orderItem/orderItemController/orderReceipt.do"), rp,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is shown for the whole request and cancelled in onFinish.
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
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						// optInt yields 0 when "status" is missing, so a reply without that key
						// takes the success branch.
						int status = jsonObject.optInt("status");
						String  msg = jsonObject.optString("message");
						// A non-zero status changes nothing and shows no message.
						if(status==0){
							ToastUtil.showShort(context, msg);
							list.get(receiptPosition).setOrderStatus("已完成");
							notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Failures are reported only as a toast with the throwable's message.
				ToastUtil.showShort(context, error.getMessage());
			}
		});
	}
	/**
	 * Holds the row's looked-up child views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView Id;
		ImageView Opicture;
		TextView Oname;
		TextView Ostate;
		TextView orderTotal;
		TextView Otime;
		RatingBar ratingBar;
		TextView serviceBtn;
		TextView Onumber;
		LinearLayout order_Linear_item;
	}
}
