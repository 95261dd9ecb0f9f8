/*
 * Image view that draws through its own Matrix. fitCenter fits the whole drawable centred and
 * stores that scale as baseScale. Pinch and double-tap go through zoom, which clamps the scale
 * between baseScale and MAX_SCALE times it, while dragging translates the matrix. After every
 * change fixBounds centres an axis where the image is smaller than the view, and otherwise pulls
 * the edges back so no gap shows. Touches go to the scale detector first, and to the gesture
 * detector only while no pinch is running.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片，单击回调OneClickListener
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	/**
	 * Scale at fit-centre; zoom never goes below it or above MAX_SCALE times it.
	 */
	private float baseScale = 1f;
	private OneClickListener oneClickListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public interface OneClickListener {
		void onClick();
	}

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (oneClickListener != null) {
					oneClickListener.onClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Toggles between two states: above 1.01 times base it returns to base, otherwise
				// it goes to twice base. E.g. with base 0.5 and scale 0.5 the factor is 1.0 / 0.5
				// = 2, giving scale 1.0.
				zoom(scale > baseScale * 1.01f ? baseScale / scale : baseScale * 2 / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				matrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}
		});
	}

	/**
	 * New bitmaps should come through here so the matrix is refitted and baseScale reset;
	 * fitCenter does nothing until the view has a width.
	 */
	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		fitCenter();
	}

	public void setOneClickListener(OneClickListener listener) {
		oneClickListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片按比例居中显示，记为最小缩放 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// Returns without fitting when there is no drawable, when layout has not given a width
		// yet, or when the drawable reports no intrinsic size; onSizeChanged retries later.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		baseScale = getScale();
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading x alone is enough because setRectToRect with CENTER and every postScale here
		// scale both axes equally.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float px, float py) {
		// Clamps the wanted scale, then turns it back into a factor; e.g. base 1, scale 3.5 and
		// pinch factor 2 wants 7, which is clamped to 4, giving factor 4 / 3.5.
		float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, getScale() * factor));
		factor = target / getScale();
		matrix.postScale(factor, factor, px, py);
		fixBounds();
	}

	/** 图片小于控件时居中，大于控件时不留空边 */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Centres the image: shifts so left lands at half the spare width, e.g. view 1000,
			// image 600 at left 50 gives dx 150.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// While zoomed in, asks the parent not to intercept touches so drags pan the image;
		// returning true consumes every event.
		if (getScale() > baseScale * 1.01f) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
