/*
 * Custom view that draws the index letters evenly down its height and turns vertical touches into
 * letter picks. dispatchTouchEvent maps the touch Y to an index, stores it in choose, notifies the
 * listener and updates the optional dialog TextView. It then invalidates the view, so onDraw
 * redraws with the chosen letter in red. Lifting or cancelling the touch clears choose and hides
 * the dialog.
 */
package com.mimevia.community.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条，触摸时回调所触字母并在中间提示框显示
 */
public class SideBar extends View {
	/**
	 * Public and mutable. onDraw and the touch mapping both divide by its length, so both follow
	 * any change to it.
	 */
	public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is chosen. Any other value is an index into letters.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Integer division. With 27 letters, a 550-pixel view gives 20 pixels per letter and
		// leaves 10 pixels unused at the bottom.
		int singleHeight = getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.rgb(0x33, 0x66, 0x99));
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits 20% of a slot above the slot's bottom edge. With 20-pixel slots,
			// letter 0 is drawn at y = 16 and letter 1 at y = 36.
			canvas.drawText(letters[i], xPos, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Scales Y to an index. On a 540-pixel view, Y = 110 gives 110 / 540 * 27 = 5.5, truncated
		// to 5, which is "E". Touches above or below the view give an out-of-range index, which is
		// ignored below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < letters.length) {
			setBackgroundColor(0x33000000);
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
		}
		invalidate();
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}
}
