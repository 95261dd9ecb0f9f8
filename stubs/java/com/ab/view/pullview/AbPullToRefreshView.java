// Small replacement for the AndBase library's AbPullToRefreshView (a stand-in written from its
// callers): a vertical LinearLayout around the list/grid/scroll child given in XML. A drag down
// while that child is at its top starts the header refresh, a drag up while it is at its bottom
// starts the footer refresh; a line of text shows until the matching ...Complete() call.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final TextView headerView;
	private final TextView footerView;
	private final int pullDistance;
	private float downY;
	private boolean atTop;
	private boolean atBottom;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
		headerView = line("正在刷新...");
		footerView = line("正在加载...");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(headerView, 0);
		addView(footerView);
	}

	private TextView line(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		tv.setVisibility(GONE);
		return tv;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerView.setVisibility(GONE);
	}

	/** the list/grid/scroll child, or null */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != headerView && v != footerView) {
				return v;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = content();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			atTop = content == null || !content.canScrollVertically(-1);
			atBottom = content == null || !content.canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy > pullDistance && atTop && headerListener != null) {
				headerView.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (dy < -pullDistance && atBottom && footerListener != null) {
				footerView.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** keeps the gesture coming when the child doesn't take it (e.g. an empty list) */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
