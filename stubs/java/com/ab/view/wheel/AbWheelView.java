// Small replacement for the AndBase library's AbWheelView (a stand-in written from its callers):
// a single-column picker. It draws the chosen value in the middle on the centre drawable, with
// its neighbours above and below; a vertical drag moves the choice one item per row height.
package com.ab.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AbWheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final List<String> items = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private Drawable centerDrawable;
	private int current;
	private float lastY;
	/** run after the choice changes (AbWheelUtil keeps the day wheel in step) */
	Runnable onChange;

	public AbWheelView(Context context) {
		this(context, null);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (36 * density);
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerDrawable = drawable;
		invalidate();
	}

	void setItems(List<String> values, int index) {
		items.clear();
		items.addAll(values);
		current = -1;
		setCurrentItem(index);
	}

	public int getCurrentItem() {
		return current;
	}

	/** chooses the item at index (kept inside the list) */
	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, items.size() - 1));
		if (index != current) {
			current = index;
			invalidate();
			if (onChange != null) {
				onChange.run();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerTop = (getHeight() - itemHeight) / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
		float baseline = centerTop + (itemHeight - paint.ascent() - paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = current + i;
			if (index >= 0 && index < items.size()) {
				paint.setColor(i == 0 ? 0xFF000000 : 0xFF999999);
				canvas.drawText(items.get(index), getWidth() / 2f, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((ev.getY() - lastY) / itemHeight);
			if (steps != 0) {
				setCurrentItem(current - steps);
				lastY += steps * itemHeight;
			}
		}
		return true;
	}
}
