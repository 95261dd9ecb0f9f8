/*
 * Gallery that auto-advances through a banner every three seconds and keeps a row of indicator
 * dots and a caption in step with the selection. A self-reposting Runnable sends a Handler message
 * that moves the selection one step, and the item-selected listener then repaints the dots and
 * caption. Callers supply the dot container and caption view through the setters, then call
 * refresh with the real page count and names, and call destroy to stop the timer.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevia.community.R;

import java.util.ArrayList;
import java.util.List;

public class MySelfGallery extends Gallery {

	private static final int timerAnimation = 1;
	private static final int delayTime = 3000;
	/**
	 * Set by Pause and cleared by start; while true the timer keeps ticking but each tick is
	 * ignored.
	 */
	private boolean isPause = false;
	private boolean turnRight = true;
	private List<String> galleryNameList = new ArrayList<String>();
	private Context context;
	private LinearLayout pointViews;// point liner
	private TextView galleryName; // the png name
	/**
	 * Number of real pages; positions are reduced modulo this, so the adapter may report more
	 * items than there are pages.
	 */
	private int count; // the size of information

	public MySelfGallery(Context context) {
		super(context);
		this.context = context;
		// The Handler and Runnable fields are initialised before this body runs, so the first tick
		// can be scheduled here, before refresh is called.
		mHandler.postDelayed(myRunnable, delayTime);
		setOnItemSelectedListener(new OnMyItemSelectedListener());
	}

	public MySelfGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mHandler.postDelayed(myRunnable, delayTime);
		setOnItemSelectedListener(new OnMyItemSelectedListener());
	}

	public MySelfGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mHandler.postDelayed(myRunnable, delayTime);
		setOnItemSelectedListener(new OnMyItemSelectedListener());
	}

	public void setPointViews(LinearLayout pointViews) {
		this.pointViews = pointViews;
	}

	public void setGalleryName(TextView galleryName) {
		this.galleryName = galleryName;
	}

	class OnMyItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		OnMyItemSelectedListener() {
		}

		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
			if ((count == 0) || (pointViews == null))
				return;

			/**
			 * locate the which picture
			 */
			int i = position % count;

			for (int j = 0;; j++) {
				if (j >= count)
					return;
				ImageView pointView = (ImageView) pointViews.getChildAt(j);
				if (pointView == null) {
					// Stops early when the container holds fewer dots than count, as when
					// addPointView added none for a single page.
					break;
				}
				if (i == j) {
					pointView.setImageDrawable(getResources().getDrawable(
							R.drawable.shouye_2_06_0703));
					if(galleryNameList.size() != 0){
						galleryName.setText(galleryNameList.get(i % count));
					}
				} else {
					pointView.setImageDrawable(getResources().getDrawable(
							R.drawable.shouye_2_04_0703));
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Set to true by refresh only for exactly one page; onTouchEvent then drops drag moves so that
	 * page cannot be scrolled.
	 */
	boolean flag;

	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_MOVE) && flag) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void refresh(int count, List<String> galleryNameList) {
		this.count = count;
		this.galleryNameList = galleryNameList;
		// Cancels any pending tick first so repeated refresh calls do not leave two timers
		// running.
		mHandler.removeCallbacks(myRunnable);
		if (count > 0) {
			setSelection(0);
			if (count == 1)
				flag = true;
			else {
				flag = false;
				mHandler.postDelayed(myRunnable, delayTime);
			}
		}

		// Rebuilds the dots from scratch and resets the caption to the first name.
		addPointView();
		addGalleryName();
		return;
	}

	private void addPointView() {
		if (pointViews == null)
			return;
		pointViews.removeAllViews();
		// A single page gets no dots at all.
		if (count == 1)
			return;
		for (int i = 0;; i++) {
			if (i >= count) {
				return;
			}
			ImageView pointView = new ImageView(context);
			// Each dot's id equals its page index; only the first starts with the highlighted
			// image, matching the reset to position 0 in refresh.
			pointView.setId(i);
			pointView.setScaleType(ImageView.ScaleType.FIT_XY);
			int c_w = (int) (getResources().getDimension(R.dimen.gallery_circle_w));
			int c_h = (int) (getResources().getDimension(R.dimen.gallery_circle_h));
			int cp = (int) (getResources().getDimension(R.dimen.gallery_circle_padding));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(c_w, c_h);
			pointView.setLayoutParams(layoutParams);
			pointView.setPadding(cp, cp, cp, cp);
			if (i == 0)
				pointView.setImageResource(R.drawable.shouye_2_06_0703);
			else
				pointView.setImageResource(R.drawable.shouye_2_04_0703);
			pointViews.addView(pointView);
		}

	}

	private void addGalleryName() {
		if(galleryNameList.size() != 0){
			galleryName.setText(galleryNameList.get(0 % count));
		}else{
			galleryName.setText("");
		}
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case timerAnimation:
				if (!isPause) {
					// 到最后一项时往回翻，否则往后翻
					int position = getSelectedItemPosition();
					// At the last adapter item it sends 21 to step back, otherwise 22 to step
					// forward; with 3 items at position 2 one tick goes to 1 and the next tick
					// goes forward to 2 again.
					if (position >= getCount() - 1) {
						int keyCode = 21;
						onKeyDown(keyCode, null);
						return;
					}
					int keyCode = 22;
					onKeyDown(keyCode, null);
				}
				break;
			}
		}
	};

	class MyRunnable implements Runnable {
		public void run() {
			mHandler.sendEmptyMessage(timerAnimation);
			// Reposts itself, so it runs every delayTime ms until removeCallbacks in refresh or
			// destroy cancels it.
			mHandler.postDelayed(this, delayTime);
		}
	}

	MyRunnable myRunnable = new MyRunnable();

	private boolean isScrollingLeft(MotionEvent firstEvent, MotionEvent secondEvent) {
		// True when the second point lies right of the first, meaning the finger travelled
		// rightward.
		return secondEvent.getX()>firstEvent.getX();
	}

	public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
        int keyCode;
        if (isScrollingLeft(firstEvent, secondEvent))
            keyCode = 21;
        else
            keyCode = 22;
        // Gives exactly one step per fling, whatever the velocity; returning true marks the fling
        // as handled.
        onKeyDown(keyCode, null);
		return true;
	}

	public void destroy() {
		mHandler.removeCallbacks(myRunnable);
		return;
	}

	public void Pause() {
		isPause = true;
	}

	public void start() {
		isPause = false;
	}

}
