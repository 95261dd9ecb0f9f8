/*
 * Holds at most one MediaRecorder. start builds an AMR-NB microphone recording to the given path,
 * getAmplitude reads its level while it runs, and stop ends and frees it. mRecorder is non-null
 * only between a successful start and stop.
 */
package com.mimevia.community.utils.record;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 用MediaRecorder录制AMR语音，并给出当前音量
 */
public class SoundMeter {
	private MediaRecorder mRecorder;

	public void start(String path) throws IOException {
		// A second start while recording is ignored, so the first output file keeps recording.
		if (mRecorder != null) {
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// Frees the half-built recorder before rethrowing; mRecorder stays null, so start can
			// be tried again.
			recorder.release();
			throw e;
		}
		mRecorder = recorder;
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 音量，约0到12
	 */
	public double getAmplitude() {
		// getMaxAmplitude peaks at 32767, and 32767 / 2700 is about 12.1.
		return mRecorder != null ? mRecorder.getMaxAmplitude() / 2700.0 : 0;
	}
}
