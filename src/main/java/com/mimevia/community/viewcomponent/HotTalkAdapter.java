/*
 * Binds a feed of posts to list rows, each row showing the author's avatar and name, the text and
 * time, a picture grid, and a nested list of replies. getView builds a fresh
 * HotTalkChildrenAdapter for every bound row and records it by position in childrenAdapters, so
 * callers can reach a row's reply list through getChildrenAdapter. Taps on the comment button are
 * handed to the MyClickListenner given at construction, and picture taps open DetailActivity. The
 * delete button appears only on the current user's own posts; it asks for confirmation, then posts
 * a removal request, and a successful reply removes the item locally.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.DetailActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.MessageInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DeviceInfoUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.MyGridView;
import com.mimevia.community.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTalkAdapter extends BaseAdapter {

	private Context context;
	
	private List<MessageInfoEntity> messagelist;
	
	/**
	 * Indexed by row position; slots for rows not yet bound are filled with null so that
	 * set(position) never runs past the end.
	 */
	private List<HotTalkChildrenAdapter> childrenAdapters = new ArrayList<HotTalkChildrenAdapter>();
	
	/**
	 * Overwritten on every getView call, so this and childEntity hold the values of whichever row
	 * was bound last, not of any particular row.
	 */
	private HotTalkChildrenAdapter childrenAdapter;
	
	private MessageInfoEntity childEntity;
	
	/**
	 * Likewise taken from the last bound entity and passed to that row's reply adapter.
	 */
	private String houseId;
	
	private SharePreferenceUtil spData;
	
	private LodingWaitUtil lodingUtil;
	
	private MyClickListenner myClickListenner;

	public HotTalkAdapter(Context context,List<MessageInfoEntity> messagelist,SharePreferenceUtil spData,LodingWaitUtil lodingUtil,MyClickListenner myClickListenner) {
		this.context = context;
		this.messagelist = messagelist;
		this.spData = spData;
		this.lodingUtil = lodingUtil;
		this.myClickListenner = myClickListenner;
	}
	
	/**
	 * Appends at the end of the feed, while addList puts the new entity at the top; both change
	 * the list that was passed in, so the caller sees the change too.
	 */
	public void setList(MessageInfoEntity entity){
		messagelist.add(entity);
		notifyDataSetChanged();
	}
	
	public void addList(MessageInfoEntity entity){
		messagelist.add(0,entity);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null for a slot that was only padded, and throws IndexOutOfBoundsException for a
	 * position beyond every row bound so far; only rows that getView has reached have an adapter.
	 */
	public HotTalkChildrenAdapter getChildrenAdapter(int position){
		return childrenAdapters.get(position);
	}

	@Override
	public int getCount() {
		return null == messagelist ? 0 : messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null == messagelist ? null : messagelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the reference rather than copying it, so later setList, addList and deletions
	 * change the caller's list.
	 */
	public synchronized void refreshAdapter(List<MessageInfoEntity> items){
		messagelist = items;
    	 //一定要加这个通知列表更新，否则不显示
    	this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolderParent viewHolder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.hottalk_groups_item, null);
			viewHolder = new ViewHolderParent();
			viewHolder.storeIcon = (ImageView)convertView.findViewById(R.id.storeIcon);
			viewHolder.storeName = (TextView)convertView.findViewById(R.id.messageStoreName);
			viewHolder.releaseTime = (TextView)convertView.findViewById(R.id.releaseTime);
			viewHolder.content = (TextView)convertView.findViewById(R.id.messageContent);
			viewHolder.comment = (ImageButton)convertView.findViewById(R.id.show_comment);
			viewHolder.show_delete = (ImageButton)convertView.findViewById(R.id.show_delete);
			viewHolder.listview = (MyListView)convertView.findViewById(R.id.childList);
			viewHolder.myGridView = (MyGridView)convertView.findViewById(R.id.group_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderParent)convertView.getTag();
		}
			
		childEntity = messagelist.get(position);
		
		if(childEntity != null){
			
			houseId = childEntity.getHouseId();
			
			String parentId = childEntity.getParentId();
			
			// The delete button is shown only when the post's parentId equals the logged-in user
			// id kept in preferences; parentId must be non-null or equals throws.
			if(parentId.equals(spData.getUserId())){
				viewHolder.show_delete.setVisibility(View.VISIBLE);
			}else{
				viewHolder.show_delete.setVisibility(View.GONE);
			}
			
			if(!StringUtils.isEmpty(childEntity.getParentIcon())){
				// The stored avatar path is relative and gets the photo server base URL in front;
				// an empty path falls back to the default avatar.
				BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + childEntity.getParentIcon(), viewHolder.storeIcon);
			}else
				viewHolder.storeIcon.setImageResource(R.drawable.default_avatar);
			
			// A missing or empty author name is shown as the anonymous label.
			if(StringUtils.isEmpty(childEntity.getParentName())){
				viewHolder.storeName.setText("匿名用户");
			}else
			    viewHolder.storeName.setText(childEntity.getParentName());
			
			viewHolder.content.setText(childEntity.getParentContent());	
			viewHolder.releaseTime.setText(childEntity.getParentTime());
			
			viewHolder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the row position captured at bind time so the host knows which post
					// the comment is for.
					myClickListenner.onMyClick(v, position);
				}
			});
		    
			childrenAdapter = new HotTalkChildrenAdapter(context,childEntity.getChilds(),houseId,childEntity,position);
			// Grows the list with nulls until the index exists: with size 2 and position 4 it adds
			// three nulls at indexes 2, 3 and 4, and set then replaces index 4.
			while(childrenAdapters.size() <= position){
				childrenAdapters.add(null);
			}
			childrenAdapters.set(position,childrenAdapter);
			
			int top = 0,left = 0,right = 0,bottom = 0;
			
			// When there are replies, the nested list gets 10dp top padding and 5dp on the other
			// sides; otherwise padding is zero so an empty reply list takes no space. getChilds
			// must be non-null.
			if(childEntity.getChilds().size() > 0){
				
				top = DeviceInfoUtils.dpToPx(10);
				left = DeviceInfoUtils.dpToPx(5);
				right = DeviceInfoUtils.dpToPx(5);
				bottom = DeviceInfoUtils.dpToPx(5);
		
				viewHolder.listview.setPadding(left, top, right, bottom);
			}else
				viewHolder.listview.setPadding(0, 0, 0, 0);
	
			viewHolder.listview.setAdapter(childrenAdapter);
			
			 //显示图片
	        HotTalkPicAdapter picAdapter = new HotTalkPicAdapter(childEntity.getParentImg(),context);
	        viewHolder.myGridView.setAdapter(picAdapter);
	        viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					ArrayList<String> array = new ArrayList<String>();
				
					// Rebuilds the URL list from the row's entity at click time. Every "/small"
					// segment is stripped to reach the full-size image, so "p/small/a.jpg" becomes
					// F_PHOTO_URL + "p/a.jpg". The tapped cell index becomes current_index, and
					// nothing starts if the entity has no image list.
					List<String> childImg = messagelist.get(position).getParentImg();
					if (childImg != null) {
						for (int i = 0; i < childImg.size(); i++) {
							String s = childImg.get(i);
							s = DConfig.F_PHOTO_URL + s.replaceAll("/small", "");
							array.add(s);
						}
						Intent it = new Intent(context, DetailActivity.class);
						it.putExtra("model",
								(String[]) array.toArray(new String[array.size()]));
						it.putExtra("current_index", itemPosition);
						context.startActivity(it);
					}
				}
			});
	        
	        viewHolder.storeIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
	        
	        viewHolder.storeName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
	        	        
			// context must be an AbActivity or the cast fails; the request is sent only from the
			// dialog's confirm button.
			viewHolder.show_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((AbActivity) context).showDialog("提示","确定删除？",
							new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									sendRequestDelete(position);
								}
							});
				}
			});
	        
	        
		}
		
		
		return convertView;
	}

	class ViewHolderParent{
		ImageView storeIcon;
		TextView releaseTime;
		TextView storeName;
		TextView content;
		MyListView listview;
		MyGridView myGridView;
		ImageButton comment;
		ImageButton show_delete;
	}
	
	//回调监听接口
	public interface MyClickListenner {
	    public void onMyClick(View v, int index);
	}
	
	/**
	 * Asks the server to change the status of the post's commentId for the current user. The
	 * loading dialog shows in onStart and is dismissed in onFinish whatever the outcome.
	 */
	private void sendRequestDelete(final int position){
		//设置参数
		RequestParam rp = new RequestParam();
		rp.put("showMyselfId",messagelist.get(position).getCommentId());
		rp.put("userId", spData.getUserId());
		
		AbHttpUtil.getInstance(context).post(DConfig.getUrl("showMyself/showMyselfController/editStatus.do"),rp,  new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}
			
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!TextUtils.isEmpty(content)) {
				        JSONObject jsonObject = new JSONObject(content);
				        int status = jsonObject.optInt("status");
				        String msg = jsonObject.optString("message");
				        
				        // Only status 0 counts as success: the server message is toasted, the item
				        // at the position captured when the row was bound is removed, and the feed
				        // redraws. Other statuses and empty bodies change nothing, and malformed
				        // JSON is only logged.
				        if(status == 0){
				        	ToastUtil.showShort(context,msg);
				        	messagelist.remove(position);
				        	notifyDataSetChanged();
				        }
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// On failure the exception's message is toasted.
				ToastUtil.showShort(context,error.getMessage());
			}
			
		});
	}

}
