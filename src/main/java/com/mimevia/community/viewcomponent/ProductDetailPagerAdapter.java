/*
 * Pages through a set of picture URLs in a ViewPager, one zoomable image per page. createViews
 * must run before the pager asks for pages: it fixes the page count to the array length and
 * inflates one item view per picture up front, so pages reuse those views rather than creating new
 * ones. instantiateItem and destroyItem track attached positions in countArray and remember the
 * last re-added position, so a view still in the container is detached and re-added instead of
 * being added twice. Each page loads its image with a LoadImageAware2 listener that reveals the
 * image and hides the progress views when loading completes.
 */
package com.mimevia.community.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情大图浏览
 */
public class ProductDetailPagerAdapter extends PagerAdapter {

	/**
	 * Stays 0 until createViews runs, so the pager shows no pages before then.
	 */
	private int count;
	private List<View> views;
	private Context context;
	private String[] newPictures;
	private ZoomImageView.OneClickListener oneClickListener;
	/**
	 * Positions whose views are currently added to the container.
	 */
	private ArrayList<Integer> countArray = new ArrayList<Integer>();
	private int instantiate_cut_p = -1; // 最后一个被remove的view的position

	/**
	 * Stores the context; the page count and the views are set later by createViews.
	 */
	public ProductDetailPagerAdapter(Context context, int count) {
		super();
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenHeight = display.getWidth();
	}

	/**
	 * Inflates every page view eagerly, e.g. 5 URLs give 5 views that are kept and reused for the
	 * adapter's life; calling it again replaces them all.
	 */
	public void createViews( String[] newPictures,
			int position, ZoomImageView.OneClickListener oneClickListener) {
		this.count = newPictures.length;
		this.newPictures = newPictures;
		this.oneClickListener = oneClickListener;
		this.views = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			View view = View.inflate(context,
					R.layout.detail_activity_item, null);
			this.views.add(view);
		}
	}
	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is its view itself, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (instantiate_cut_p != position) { // 不移除instantiateItem中刚重新添加的view
			((ViewPager) container).removeView(views.get(position));
			// Removes by value as a boxed Integer, not by index: position 3 removes the entry
			// equal to 3 rather than the fourth element.
			countArray.remove((Integer) position);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A tracked position means its view is still attached, e.g. when the pager re-requests
		// page 2 before destroying it. The view is detached first because addView throws for a
		// child that already has a parent, and the position is recorded so that the following
		// destroyItem skips it.
		if (countArray.contains(position)) {
			((ViewPager) container).removeView(views.get(position));
			instantiate_cut_p = position;
		} else {
			countArray.add((Integer) position);
		}
		View view = views.get(position);
		
			ZoomImageView zoomImg = (ZoomImageView) view.findViewById(R.id.picture_item_image);
			zoomImg.setMaxWidth(400);
			zoomImg.setMaxHeight(500);
			ProgressBar barN = (ProgressBar) view
					.findViewById(R.id.picture_item_progress_no_length);
			LinearLayout bar = (LinearLayout) view
					.findViewById(R.id.picture_item_progress_layout);
			LoadImageAware2 ila = new LoadImageAware2(barN, bar, zoomImg,
					oneClickListener);
			// An empty URL skips loading, leaving the page's progress views as inflated.
			if(!TextUtils.isEmpty(newPictures[position]))
			BaseApplication.mInstance.display(newPictures[position]  , zoomImg,R.drawable.no_group, ila);
		
		((ViewPager) container).addView(view);
		return view;
	}

/**
 * Image loading listener for one page; only completion changes the views.
 */
class LoadImageAware2 implements ImageLoadingListener {

		private ProgressBar barN;
		private ProgressBar bar;
		private LinearLayout progressLayout;
		private TextView progressText;
		private ZoomImageView.OneClickListener oneClickListener;
		ZoomImageView zoomImg;
		private boolean progressAble = false;
		/**
		 * The handler is bound to the looper of the thread that builds the listener. A message
		 * with what -2 shows the percentage layout and hides the indeterminate bar; any other what
		 * is shown as a percentage, e.g. 40 gives "40%".
		 */
		private Handler handler;

		public LoadImageAware2(ProgressBar barN,
				LinearLayout progressLayout, ZoomImageView view,
				ZoomImageView.OneClickListener oneClickListener) {
			this.barN = barN;
			this.progressLayout = progressLayout;
			bar = (ProgressBar) progressLayout
					.findViewById(R.id.picture_item_progress);
			progressText = (TextView) progressLayout
					.findViewById(R.id.picture_item_progress_text);
			this.oneClickListener = oneClickListener;
			this.zoomImg = view;

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int progress = msg.what;
					switch (msg.what) {
					case -2:
						LoadImageAware2.this.progressLayout.setVisibility(View.VISIBLE);
						LoadImageAware2.this.barN.setVisibility(View.GONE);
						break;
					default:
						progressText.setText(progress + "%");

						break;
					}
				}
			};

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The loaded bitmap goes into the zoom view, which also gets the single-tap listener
			// only now.
			zoomImg.setImage(loadedImage);
			zoomImg.setOneClickListener(oneClickListener);
			zoomImg.setVisibility(View.VISIBLE);
			// Both progress indicators are hidden once the image is shown.
			progressLayout.setVisibility(View.GONE);
			barN.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}
	}
}
