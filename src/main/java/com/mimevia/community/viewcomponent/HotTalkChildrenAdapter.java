/*
 * Renders one post's replies as single text lines of the form "name:  content", with the name part
 * tinted. HotTalkAdapter creates one instance per bound row. setList swaps in a new reply list and
 * addList appends one reply; both redraw the list.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.MessageInfoEntity;
import com.mimevia.community.utils.StringUtils;

import java.util.List;

public class HotTalkChildrenAdapter extends BaseAdapter {
	
	private LayoutInflater mChildInflater;
	private List<MessageInfoEntity> childrenList;
	private Context context;
	private int mPositon;
	private String houseId;
	private MessageInfoEntity messageInfoEntity;
	
	public HotTalkChildrenAdapter(Context context,List<MessageInfoEntity> childrenList,String houseId,MessageInfoEntity childEntity,int position) {
		this.childrenList = childrenList;
		this.context = context;
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPositon = position;
		this.houseId = houseId;
		messageInfoEntity = childEntity;
	}

	public void setList(List<MessageInfoEntity> list) {
		childrenList = list;
		notifyDataSetChanged();
	}
	/**
	 * childrenList must be non-null here, since the reply is added directly to it.
	 */
	public void addList(MessageInfoEntity entity) {
		childrenList.add(entity);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null == childrenList ? 0 : childrenList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == childrenList ? null : childrenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Tint applied only to the author part of each reply line.
	 */
	private final int nameColor = Color.parseColor("#5C6993");
	
	private final String niming = "匿名用户";
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderChild viewHolder = null;
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.hottalk_children_item, null);
			viewHolder = new ViewHolderChild();
			viewHolder.content = (TextView)convertView.findViewById(R.id.childMessageContent);;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderChild) convertView.getTag();
		}

		MessageInfoEntity childEntity = childrenList.get(position);

		if (childEntity != null) {	
			StringBuffer msg = new StringBuffer();
			
			// The text is the name, or the anonymous label when the name is empty, then a colon
			// and two spaces, then the reply content.
			if(StringUtils.isEmpty(childEntity.getParentName())){
				msg.append(niming);
			}else{
				msg.append(childEntity.getParentName());
			}
			msg.append(":  ");
			msg.append(childEntity.getChildContent());
			SpannableStringBuilder style=new SpannableStringBuilder(msg.toString());
			// The span end is taken from the same name-or-label choice, so only the name is
			// coloured: name "Ann" with content "hi" gives "Ann:  hi" with characters 0 to 3
			// tinted.
			if(StringUtils.isEmpty(childEntity.getParentName()))
				style.setSpan(new ForegroundColorSpan(nameColor),0,niming.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			else
			    style.setSpan(new ForegroundColorSpan(nameColor),0,childEntity.getParentName().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			viewHolder.content.setText(style);	
		}
        
		return convertView;
	}
	
	public static class ViewHolderChild {
		public TextView content;
	}
}
