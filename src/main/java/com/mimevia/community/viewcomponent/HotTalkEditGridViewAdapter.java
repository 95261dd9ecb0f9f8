/*
 * Shows picked local images in a grid, each map in the list supplying a file path under the key
 * "url". Views are not recycled: getView inflates a new cell and decodes its bitmap on every call,
 * then sizes the cell to a quarter of the grid's width.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimevia.community.R;
import com.mimevia.community.utils.imgload.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotTalkEditGridViewAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private int count = 0;
	private Context context;
	private LayoutInflater inflater;
	
	public HotTalkEditGridViewAdapter(Context activity, List<Map<String, Object>> list) {
		this.context = activity;
		this.list = list;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setNetUrlList(ArrayList<String> productImgUrl, String tag) {
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, so the caller must refresh the grid
	 * afterwards.
	 */
	public void clear() {
		if (null != list)
			list.clear();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// count stays 0, so a null list yields an empty grid.
		return null == list ? count : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 View view = inflater.inflate(R.layout.hottalk_edit_grid_view_item, null);
		 ImageView editImageView = (ImageView) view.findViewById(R.id.editImageView);
		 // A cell whose map has no "url" keeps the layout's default image.
		 if(list.get(position).get("url")!=null){
			 Bitmap bitmap = BitmapUtil.getimage(list.get(position).get("url").toString());
			 editImageView.setImageBitmap(bitmap);
		 }
		 // Height is a quarter of the parent's width and width fills the column; for example, a
		 // 720 px wide grid gives 180 px tall cells.
		 AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, parent.getWidth()/4);
         view.setLayoutParams(param);
		 
		return view;
	}

}
