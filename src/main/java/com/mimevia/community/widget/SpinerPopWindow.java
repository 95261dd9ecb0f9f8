/*
 * Popup that holds the ListView from spiner_window_layout. The caller supplies the adapter through
 * setAdatper and a selection listener through setItemListener, then shows the window. A click on a
 * row dismisses the popup and then reports the row position to the listener.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mimevia.community.R;

/**
 * 下拉选择弹出框，选中一项后回调并关闭
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private SpinerAdapter2.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background drawable set, even a fully transparent one, lets the back
		// key and touches outside dismiss the window.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		mListView = (ListView) view.findViewById(R.id.spListview);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(SpinerAdapter2.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void setAdatper(SpinerAdapter2 adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only the position reaches the listener; with no listener set, a click just closes the
		// popup.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
