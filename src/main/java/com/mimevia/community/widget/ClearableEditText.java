/*
 * EditText that shows a clear icon in the right compound-drawable slot only while the field is
 * focused and non-empty, and empties the text when a touch is released over that icon. Focus
 * changes and text changes both feed setClearIconVisible, which rebuilds the compound drawables
 * and keeps the left, top and bottom ones. The icon is the right drawable set in the layout, or
 * del_icon_normal when none is set.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mimevia.community.R;

/**
 * 右侧带清除图标的输入框：有内容且获得焦点时显示，点图标清空
 */
public class ClearableEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; it is captured here before setClearIconVisible(false)
		// removes it from the view.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.del_icon_normal);
		}
		// setCompoundDrawables draws with the bounds already set on the drawable, so without this
		// the icon would have empty bounds and not show.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone runs from the right end of the text area to the right padding, which covers
		// the icon and its drawable padding. Checking the right drawable means no clear happens
		// while the icon is hidden. The event still goes to super so cursor and focus handling
		// run.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This method also overrides TextView's own onTextChanged, which the super constructor can
		// call while setting the initial text, before mClearDrawable is assigned; the null check
		// covers that call.
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
