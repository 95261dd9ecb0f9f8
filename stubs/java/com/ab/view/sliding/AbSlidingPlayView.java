// Small replacement for the AndBase library's AbSlidingPlayView (a stand-in written from its
// callers): pages added with addView(View) are shown one at a time, a sideways swipe moves to the
// next/previous page, and a row of dots marks the page shown.
package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AbSlidingPlayView extends FrameLayout {
	private final List<View> pages = new ArrayList<View>();
	private final FrameLayout pageHolder;
	private final LinearLayout nav;
	private final float density;
	private int current;
	private float downX;

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		pageHolder = new FrameLayout(context);
		super.addView(pageHolder, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav = new LinearLayout(context);
		int pad = (int) (6 * density);
		nav.setPadding(pad, pad, pad, pad);
		nav.setGravity(Gravity.CENTER);
		super.addView(nav, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** Gravity.LEFT / CENTER / RIGHT for the dots */
	public void setNavHorizontalGravity(int gravity) {
		nav.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/** adds a page */
	@Override
	public void addView(View page) {
		pages.add(page);
		pageHolder.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		show(current);
	}

	/** removes every page */
	@Override
	public void removeAllViews() {
		pages.clear();
		pageHolder.removeAllViews();
		show(0);
	}

	public void HideNavLinearLayout() {
		nav.setVisibility(GONE);
	}

	private void show(int index) {
		current = index;
		nav.removeAllViews();
		int size = (int) (8 * density);
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? 0xFFFFFFFF : 0xFF888888);
			View v = new View(getContext());
			v.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			nav.addView(v, lp);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !pages.isEmpty()) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > 40 * density) {
				show((current + (dx < 0 ? 1 : pages.size() - 1)) % pages.size());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** keeps the gesture coming when the page doesn't take it */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
