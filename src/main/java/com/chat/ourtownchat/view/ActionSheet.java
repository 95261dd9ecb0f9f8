/*
 * Holds the callback interface that reports which bottom-menu button was pressed.
 */
package com.chat.ourtownchat.view;

/**
 * 底部弹出菜单（布局 R.layout.actionsheet，样式 R.style.ActionSheet）的回调
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onActionSheetClick(int whichButton);
	}
}
