/*
 * Feeds an endlessly scrolling Gallery with images loaded from photo paths. getCount reports
 * Integer.MAX_VALUE so the gallery never reaches an end, and getView folds each position back onto
 * the list with a modulo. An empty path shows the no_pic placeholder instead of loading a remote
 * image.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;

import java.util.List;

public class MySelfGalleryAdapter extends BaseAdapter {
	private List<String> imgList;
	private Context _context;

	public MySelfGalleryAdapter(Context context, List<String> galleryList) {
		this._context = context;
		this.imgList = galleryList;
	}

	/**
	 * Swaps in the new path list and redraws; with an empty list, getView returns views without
	 * setting any image.
	 */
	public synchronized void refreshAdapter(List<String> list) {
		this.imgList = list;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A practically unbounded count lets the user keep swiping, and getItem simply returns the
		// position.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is itself the ImageView, created once at full size and capped at 640 by
		// 400.
		ImageView localImageView = null;
		if (convertView == null) {
			localImageView = new ImageView(this._context);
			localImageView.setLayoutParams(new Gallery.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			localImageView.setMaxHeight(400);
			localImageView.setMaxWidth(640);

			convertView = localImageView;
		} else {
			localImageView = (ImageView) convertView;
		}
		
		// the gallery loops endlessly, so wrap the position around the image list
		if(imgList.size()!=0)
			position = position  % imgList.size();
		else
			return convertView;
			
		// With 3 paths, for example, position 7 becomes 7 % 3 = 1, the second path.
		final String url = imgList.get(position);
		if(!TextUtils.isEmpty(url)){
			// Both branches set FIT_XY, so a recycled view is stretched the same way whichever
			// kind of image it shows.
			localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL+url, localImageView); 
		}else{
			localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			localImageView.setImageResource(R.drawable.no_pic);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}

}
