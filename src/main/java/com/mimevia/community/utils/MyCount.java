/*
 * Countdown that greys out and disables a TextView, showing the remaining seconds on each tick,
 * then hands the finish to a listener. setIsFinishListener must be called before the countdown
 * ends, because onFinish calls the listener directly.
 */
package com.mimevia.community.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCount extends CountDownTimer {
	private TextView button;
	private boolean isFromTask = false;// 是否从任务返回
	/**
	 * Updated on each tick to the remaining milliseconds.
	 */
	private long millisUntilFinished1;// 剩余时间
	private IsFinishListener isFinishListener;
	private Context context;

	public MyCount(long millisInFuture, long countDownInterval, TextView getCode,
			Context context, boolean isFromTask) {
		super(millisInFuture, countDownInterval);
		button = getCode;
		this.context = context;
		this.isFromTask = isFromTask;
	}

	@Override
	public void onFinish() {
		// Nothing here re-enables the view or restores its colour; that is left to the listener.
		isFinishListener.FinishChange();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.millisUntilFinished1 = millisUntilFinished;
		button.setTextColor(Color.parseColor("#A4A4A4"));
		button.setClickable(false);
		// isFromTask picks between the two text formats. Seconds are truncated, so 59999 ms shows
		// 59, and a final tick under 1000 ms shows 0.
		if (!isFromTask) {
			button.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}else {
			button.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

	public interface IsFinishListener {
		void FinishChange();
	}

	public void setIsFinishListener(IsFinishListener isFinishListener) {
		this.isFinishListener = isFinishListener;
	}

}
