/*
 * A plain EditText subclass with only the constructor used by layout inflation; it adds no
 * behaviour of its own.
 */
package com.chat.ourtownchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
