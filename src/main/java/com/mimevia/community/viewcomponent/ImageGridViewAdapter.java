/*
 * Shows remote images in a grid from paths relative to the photo server, loading each through the
 * application's image loader. Tapping an image opens DetailActivity with an array that holds only
 * that one image.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.DetailActivity;
import com.mimevia.community.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {

	private List<String> list;
	/**
	 * Returned by getCount while the list is null, giving an empty grid.
	 */
	private int count = 0;
	private Context context;

	public ImageGridViewAdapter(Context activity, List<String> list) {
		this.context = activity;
		this.list = list;
		
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// The ImageView is looked up once per inflated view and then reused through the view's
		// tag.
		if (convertView == null) {	
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_view_item, null);
			holder.homeImg = (ImageView) convertView.findViewById(R.id.editImageView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
			
			// Empty paths get neither an image load nor a click listener.
			if(!StringUtils.isEmpty(list.get(position))){	
				BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL
						+ list.get(position), holder.homeImg);
				holder.homeImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The "model" extra carries a one-element array with the full URL, and
						// current_index 0 points at it; for example, path "a.jpg" gives
						// [F_PHOTO_URL + "a.jpg"].
						Intent it = new Intent(context, DetailActivity.class);
						
						ArrayList<String> array = new ArrayList<String>();
						
						String s = list.get(position);
							s = com.mimevia.community.app.DConfig.F_PHOTO_URL + s;
							array.add(s);
						it.putExtra("model",
								(String[]) array.toArray(new String[array.size()]));
						it.putExtra("current_index", 0);
						context.startActivity(it);
					}
				});
			}
					
		return convertView;
	}
	
	class ViewHolder{
		public ImageView homeImg;
	}

}
