/*
 * Shows delivery records (PeiSongEntity) as rows and lets the user cancel or evaluate a delivery.
 * getView derives each row's status label, colour and icon from distributionStatus. It shows the
 * cancel button only for status 1 when DateUtil.compare_date returns 1 for the slot's start, and
 * the evaluate button only for status 3 without a comment. Cancelling posts to one of two
 * endpoints chosen by type. When the JSON reply has status 0, the host is finished with RESULT_OK
 * and the position given to the constructor, so the context must be an Activity.
 */
package com.mimevia.community.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.R;
import com.mimevia.community.activity.GroupPSEvaluateActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.PeiSongEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DateUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPsRecordItemAdapter extends BaseAdapter{
	private List<PeiSongEntity> list;
	private Context context;
	/**
	 * Shows a blocking wait dialog for as long as the cancel request runs.
	 */
	private LodingWaitUtil lodUtil;
	/**
	 * Position supplied by the caller and passed back unchanged in the cancel result; no row ever
	 * sets it.
	 */
	private int selectedPosition;
	/**
	 * A value of 1 selects the goods cancel endpoint and any other value the distribution
	 * endpoint; it is also forwarded to the evaluate screen.
	 */
	private int type;
	public MyPsRecordItemAdapter(Context context,List<PeiSongEntity> list,LodingWaitUtil lodUtil,int position,int type){
		this.context=context;
		this.list=list;
		this.lodUtil=lodUtil;
		this.selectedPosition = position;
		this.type = type;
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
	public synchronized void refreshList(List<PeiSongEntity> items) {
		list = items;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_peisong_item,
					parent,false);
		}
		TextView myps_name = AbViewHolder.get(convertView, R.id.myps_name);
		TextView myps_time = AbViewHolder.get(convertView, R.id.myps_time);
		TextView myps_ctime = AbViewHolder.get(convertView, R.id.myps_ctime);
		TextView myps_statu = AbViewHolder.get(convertView, R.id.myps_statu);
		TextView cancelPeisong= AbViewHolder.get(convertView, R.id.cancelPeisong);		
		TextView pingjiaPeisong= AbViewHolder.get(convertView, R.id.pingjiaPeisong);
		ImageView iv_statu= AbViewHolder.get(convertView, R.id.iv_statu);
		
		int distributionStatus=list.get(position).getDistributionStatus();
		int isComment=list.get(position).getIsComment();
		String sendDate=list.get(position).getSendDate();
		String sendStartTime=list.get(position).getSendStartTime();
		// The send date and start time, joined by a space, form the moment compared, and cancel
		// shows only when that result is 1 and the status is 1.
		int compare_date = DateUtil.compare_date(sendDate+" "+sendStartTime);
		if(distributionStatus==1 && compare_date == 1){
			cancelPeisong.setVisibility(View.VISIBLE);
		}else{
			cancelPeisong.setVisibility(View.GONE);
		}
		
		// Set again further down: the evaluate button shows only for a status-3 row with no comment.
		if(isComment==0 && distributionStatus!=4){
			pingjiaPeisong.setVisibility(View.VISIBLE);
		}else{
			pingjiaPeisong.setVisibility(View.GONE);
		}
		
		// The label is looked up in Macro.peisongMap by status, so a status missing from the map
		// yields null.
		myps_statu.setText(Macro.peisongMap.get(distributionStatus));
		
		// Statuses outside 1 to 4 keep whatever colour and icon the recycled view last showed.
		switch(distributionStatus){
		
		
		case 1:
			myps_statu.setTextColor(Color.parseColor("#48d961"));
			iv_statu.setImageResource(R.drawable.dengdaipeisong);
			break;
			
		case 2:
			myps_statu.setTextColor(Color.parseColor("#48d961"));
			iv_statu.setImageResource(R.drawable.peisong_ing);

			
			break;
			
		case 3:
			// Status 3 is the only one drawn in red; the other three share the same green.
			myps_statu.setTextColor(Color.parseColor("#B92C35"));
			iv_statu.setImageResource(R.drawable.peisongchenggong);
			
			break;
		case 4:
			myps_statu.setTextColor(Color.parseColor("#48d961"));
			iv_statu.setImageResource(R.drawable.quxiaopeisong);
			
			break;				
		}
		
		myps_name.setText(list.get(position).getTitle());
		
		myps_time.setText("配送时间："+list.get(position).getSendDate()+" "+list.get(position).getSendStartTime()+"-"+list.get(position).getSendEndTime());
		myps_ctime.setText("下单时间："+list.get(position).getCreateTime());
		
		
		//取消配送
		cancelPeisong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every row gets this listener, but the button can only be tapped where the
				// status-1 rule above made it visible.
				sendCancel(position);
			}
		});
		
		if(3==distributionStatus && isComment==0){
			//评价配送
			pingjiaPeisong.setVisibility(View.VISIBLE);
			pingjiaPeisong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GroupPSEvaluateActivity.class);
					// The evaluate screen receives the distribution id, this row's index and the
					// adapter's type.
					intent.putExtra("distributionId", list.get(position).getDistributionId());			
					intent.putExtra("position", position);
					// Request code 2 lets the host match the result.
					intent.putExtra("type", type);	
					((Activity)context).startActivityForResult(intent, 2);
				}
			});
		} else {
			pingjiaPeisong.setVisibility(View.GONE);
		}
		return convertView;
	}
	// 取消配送
	private void sendCancel(final int position) {

		// The cancel request carries only this row's distribution id.
		RequestParam rp = new RequestParam();
		rp.put("distributionId", list.get(position).getDistributionId());		
		String url = "";
		if(type == 1 ){
			url = DConfig.getUrl("goods/goodsDistributionController/cancelGoodsDistribution.do");
		} else {
			url = DConfig.getUrl("distribution/distributionController/cancelDistribution.do");
		}
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.post(url, rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog opens when the request starts and closes in onFinish, on both
						// success and failure.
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
							// An empty body or a non-zero status does nothing, not even a toast,
							// and unparseable JSON is only printed to the log.
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								String msg = jsonObject.optString("message");
								if (status == 0) {
									ToastUtil.showShort(context, msg);
									Intent intent = new Intent();	
									// The result carries selectedPosition rather than the tapped
									// row, and finish closes the screen that hosts this list.
									intent.putExtra("position", selectedPosition);
									((Activity)context).setResult(Activity.RESULT_OK,intent);
									((Activity)context).finish();								
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// A failure shows the throwable's message as a short toast.
						ToastUtil.showShort(context, error.getMessage());
					}
				});
	}
}
