/*
 * Adds an optional text colour, row height in dp and text size in sp to SpinerAdapter2, applied to
 * spinerText after the parent builds each row. The setters only store values, so they affect rows
 * bound afterwards.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.utils.DeviceInfoUtils;

/**
 * 下拉选择的适配器，可设置文字颜色、行高(dp)和字号(sp)
 */
public class SpinerAdapter extends SpinerAdapter2 {
	private int textColor, textHeight, textSize;

	public SpinerAdapter(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextHeight(int height) {
		textHeight = height;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view.findViewById(R.id.spinerText);
		// 0 means unset for each value, so colour 0 (fully transparent) is never applied, and a
		// height or size of 0 or less keeps the parent's.
		if (textColor != 0) {
			text.setTextColor(textColor);
		}
		if (textHeight > 0) {
			text.setHeight(DeviceInfoUtils.dpToPx(textHeight));
		}
		if (textSize > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		return view;
	}
}
