/*
 * Filters an EditText by removing every match of regex from its text after each edit.
 */
package com.mimevia.community.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入过滤：删掉与regex匹配的字符
 */
public class MyTextWatcher implements TextWatcher {
	private EditText editText;
	private String regex;

	public MyTextWatcher(EditText editText, String regex) {
		this.editText = editText;
		this.regex = regex;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		String filtered = str.replaceAll(regex, "");
		// Rewrites only when something was removed. setText triggers this watcher again, and on
		// that second pass nothing matches, which stops the loop.
		if (!str.equals(filtered)) {
			editText.setText(filtered);
			// Moves the cursor to the end. For example, filtering "ab1" with \d leaves "ab" with
			// the cursor at 2.
			editText.setSelection(filtered.length());
		}
	}
}
