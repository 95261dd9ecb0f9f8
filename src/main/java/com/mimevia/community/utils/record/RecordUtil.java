/*
 * Drives a press-and-hold voice recorder. A touch-down starts the sound meter writing to one file
 * under external storage and starts a timer thread. Dragging past a vertical threshold switches to
 * cancel mode, and touch-up stops recording and tells the caller whether to keep the take. While
 * recording, the timer thread samples amplitude every 150 ms and posts to a Handler, which swaps
 * the dialog's volume image. The UI callbacks and the timer thread share recordState, moveState,
 * recodeTime and voiceValue, and playback reads back the same file path.
 */
package com.mimevia.community.utils.record;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevia.community.R;

import java.io.File;
import java.io.IOException;

public class RecordUtil {
	private static final int RECORD_ON = 1;
	private static final int RECORD_OFF = 0;
	// 是否播放录音标志
	private boolean playState = false;
	// 录音时间
	private float recodeTime = 0.0f;
	// 录音的音量
	private double voiceValue = 0.0;
	// 按下时的Y坐标
	private float downY;
	// 是否取消录音
	private boolean moveState = false;
	private static final int MIN_RECORD_TIME = 1; // 最短录制时间，单位秒

	// 录音时显示Dialog
	private Dialog mRecordDialog;
	private MediaPlayer mMediaPlayer;
	private SoundMeter mSensor;
	private Context context;
	// 计时线程
	private Thread mRecordThread;
	private long startVoiceT;

	// 录音状态
	private int recordState = RECORD_OFF;
	private TextView mTvRecordDialogTxt;
	private ImageView mIvRecVolume;

	public RecordUtil(Context context) {
		super();
		this.context = context;
		// The stamp is taken once here, so every recording and playback by this instance uses the
		// same file name.
		startVoiceT = SystemClock.currentThreadTimeMillis();
		mSensor = new SoundMeter();
	}

	public String getFilePath() {
		File mVoiceFile = new File(Environment.getExternalStorageDirectory()
				+ "/ourxiaoqu/");
		// mkdir creates only the last folder, and its result is not checked.
		if (!mVoiceFile.exists()) {
			mVoiceFile.mkdir();
		}
		return Environment.getExternalStorageDirectory() + "/ourxiaoqu/"
				+ startVoiceT + ".amr";
	}

	public void actionDown(MotionEvent event) {
		// Ignores repeated downs while a recording is active, so only one sensor session and one
		// timer thread run at a time.
		if (recordState != RECORD_ON) {
			downY = event.getY();
			// Must be set before the timer thread starts, because its loop runs only while
			// recordState is RECORD_ON.
			recordState = RECORD_ON;
			try {
				mSensor.start(getFilePath());
				recordTimethread();
				showVoiceDialog(0);
			} catch (Exception e) {
				// Resetting to OFF also ends the timer loop if it was already started.
				recordState = RECORD_OFF;
				e.printStackTrace();
			}
		}
	}

	public void actionMove(MotionEvent event) {
		float moveY = event.getY();
		// Y grows downward, so dragging more than 50 px below the press point enters cancel mode
		// and returning within 20 px leaves it. Between 20 and 50 the mode is kept: with downY
		// 300, moveY 360 cancels, 335 changes nothing and 310 restores normal.
		if (moveY - downY > 50) {
			moveState = true;
			showVoiceDialog(1);
		}
		if (moveY - downY < 20) {
			moveState = false;
			showVoiceDialog(0);
		}
	}

	/**
	 * Returns false when the take was cancelled or is too short, and true otherwise, including
	 * when no recording was active.
	 */
	public boolean actionUp(MotionEvent event) {
		if (recordState == RECORD_ON) {
			// Switching to OFF ends the timer loop, and the interrupt wakes it from its sleep so
			// it sees the new state at once.
			recordState = RECORD_OFF;
			dialogDismiss();
			try {
				mSensor.stop();
				mRecordThread.interrupt();
				voiceValue = 0.0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (moveState) {
				moveState = false;
				return false;
			}
			// recodeTime grows by 0.15 per tick, so six ticks (about 0.9 s) fail this check and
			// seven (about 1.05 s) pass.
			if (!moveState && recodeTime < MIN_RECORD_TIME) {
				showWarnToast("时间太短  录音失败");
				return false;
			}
			moveState = false;
		}
		return true;
	}

	/**
	 * Toggles playback. When idle it builds a player on the recorded file, prepares it
	 * synchronously and starts it; when playing it stops it.
	 */
	public void palyRecord() {
		// 播放录音
		if (!playState) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(getAmrPath());
				mMediaPlayer.prepare();
				playState = true;
				mMediaPlayer.start();
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Clearing the flag on completion lets the next call start
								// playback again instead of taking the stop branch.
								if (playState) {
									playState = false;
								}
							}
						});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		}
	}

	/**
	 * Leaves playState false on every branch, even when no player was ever created.
	 */
	public void stopPaly() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		} else {
			playState = false;
		}
	}

	private void showVoiceDialog(int flag) {
		// The dialog and its two views are built once and cached, and later calls only update the
		// text and image.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(context, R.style.DialogStyle);
			mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mRecordDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mRecordDialog.setContentView(R.layout.record_dialog);
			mIvRecVolume = (ImageView) mRecordDialog
					.findViewById(R.id.record_dialog_img);
			mTvRecordDialogTxt = (TextView) mRecordDialog
					.findViewById(R.id.record_dialog_txt);
		}

		switch (flag) {
		case 1:
			// Only flag 1 changes the image. Flag 0 keeps whatever volume image updateDisplay last
			// set.
			mIvRecVolume.setImageResource(R.drawable.record_cancel);
			mTvRecordDialogTxt.setText("松开手指可取消录音");
			break;
		case 0:
		default:
			mTvRecordDialogTxt.setText("松开手指可取消录音");
			break;
		}

		mTvRecordDialogTxt.setTextSize(14);
		mRecordDialog.show();
	}

	private void dialogDismiss() {
		// Relies on showVoiceDialog having created the dialog, which actionDown does before
		// recordState can stay ON.
		if (mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
	}

	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated and mapped in pairs to six images. For example, 5.8 becomes 5
		// and picks record_animate_05, while 12 or more, or anything below zero after truncation,
		// picks record_animate_14.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mIvRecVolume.setImageResource(R.drawable.record_animate_01);
			break;

		case 2:
		case 3:
			mIvRecVolume.setImageResource(R.drawable.record_animate_03);

			break;

		case 4:
		case 5:
			mIvRecVolume.setImageResource(R.drawable.record_animate_05);

			break;

		case 6:
		case 7:
			mIvRecVolume.setImageResource(R.drawable.record_animate_07);

			break;

		case 8:
		case 9:
			mIvRecVolume.setImageResource(R.drawable.record_animate_09);

			break;

		case 10:
		case 11:
			mIvRecVolume.setImageResource(R.drawable.record_animate_11);

			break;

		default:
			mIvRecVolume.setImageResource(R.drawable.record_animate_14);
			break;
		}
	}

	private void showWarnToast(String toastText) {
		// Builds a custom centered toast with an icon above the message instead of using the
		// default text toast.
		Toast warnToast = new Toast(context);
		LinearLayout llLayout = new LinearLayout(context);
		llLayout.setOrientation(LinearLayout.VERTICAL);
		llLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.voice_to_short); // 图标

		TextView mTv = new TextView(context);
		mTv.setText(toastText);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);// 字体颜色

		llLayout.addView(imageView);
		llLayout.addView(mTv);
		llLayout.setGravity(Gravity.CENTER);
		llLayout.setBackgroundResource(R.drawable.record_bg);
		warnToast.setView(llLayout);
		warnToast.setGravity(Gravity.CENTER, 0, 0);
		warnToast.show();// 最后别忘了show显示出来。。
	}

	private void recordTimethread() {
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}

	// 录音线程
	private Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			// Resets the duration at the start of each recording.
			recodeTime = 0.0f;
			while (recordState == RECORD_ON) {
				try {
					Thread.sleep(150);
					recodeTime += 0.15;
					// While cancel mode is on, no sampling or redraw is posted, so the cancel
					// image set by actionMove stays visible.
					if (!moveState) {

						voiceValue = mSensor.getAmplitude();
						// Hands off to the Handler so the image is changed on the thread that
						// created this object, not on the timer thread.
						recordHandler.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 录音Handler
	private Handler recordHandler = new Handler() {
		// Reads the value the timer thread stored just before posting.
		public void handleMessage(Message msg) {
			updateDisplay(voiceValue);
		}
	};

	/**
	 * Removes the file at this instance's fixed path, if one exists.
	 */
	private void deleteOldFile() {
		// 删除已有的录音文件
		File file = new File(getFilePath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Absolute form of the same path used for recording.
	 */
	private String getAmrPath() {
		File file = new File(getFilePath());
		return file.getAbsolutePath();
	}

}
