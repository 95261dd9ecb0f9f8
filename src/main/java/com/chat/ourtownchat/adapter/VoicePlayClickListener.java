/*
 * Plays a chat voice message when its bubble is tapped and animates the bubble's icon while it
 * plays. Three static fields record the one playing message and its listener across all instances,
 * so any tap first stops whatever is playing. Local paths play at once. A server path is played
 * from the download cache or downloaded first and then played. The constructor restarts the
 * animation on a rebound row whose message is the one still playing.
 */
package com.chat.ourtownchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.http.DownLoadUtil;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CommonUtils;
import com.chat.ourtownchat.util.FileUtils;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mimevia.community.R;

import java.io.File;

import org.apache.http.Header;

public class VoicePlayClickListener implements View.OnClickListener {

    SocketMessage message;
    String voiceUrl;
    ImageView iv_read_status;
    private BaseAdapter adapter;
    ImageView voiceIconView;

    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Static, so each instance shares them. stopPlayVoice clears them and playVoice sets them
     * right before starting the player.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    static SocketMessage currentMessage = null;
    Activity activity;
    private String username;

    public VoicePlayClickListener(SocketMessage message, ImageView v, ImageView iv_read_status, BaseAdapter adapter, Activity activity, String username) {
        this.message = message;
        voiceUrl = message.getContent();
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        voiceIconView = v;
        this.activity = activity;
        this.username = username;

        // Messages are matched by content, ignoring case, so a newly built listener for the
        // message that is playing shows the animation again.
        if (currentMessage != null && currentMessage.getContent().equalsIgnoreCase(message.getContent())) {
            showAnimation();
        }
    }

    public void stopPlayVoice() {
        // Stopping first and then swapping the image back to the still icon for the sender's side
        // ends the animation shown by showAnimation.
        voiceAnimation.stop();
        if (message.getSender().equalsIgnoreCase(AccountUtil.getUserId(activity))) {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        } else {
            voiceIconView.setImageResource(
                    R.drawable.chatfrom_voice_playing);
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        currentPlayListener = null;
        currentMessage = null;
    }

    /**
     * Returns silently when the file does not exist, and no state changes.
     */
    public void playVoice(String filePath) {
        if (!(new File(filePath).exists())) {
            return;
        }

        AudioManager audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Plays through the speaker on the ring stream.
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.release();
                            // Set to null before stopPlayVoice, so that method does not stop and
                            // release a player that was just released.
                            mediaPlayer = null;
                            stopPlayVoice(); // stop animation
                        }

                    });
            isPlaying = true;
            currentPlayListener = this;
            currentMessage = message;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
        }
    }

    // show the voice playing animation
    private void showAnimation() {
        if (message.getSender().equalsIgnoreCase(AccountUtil.getUserId(activity))) {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        }
        // The voice_to_icon and voice_from_icon drawables must be AnimationDrawables, or this cast
        // throws.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // A tap while anything plays only stops it, even when the playing message belongs to
        // another bubble, and the new message does not start. The user must tap again.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
            if (currentMessage != null) {
                currentMessage = null;
                currentPlayListener = null;
            }
        } else if (message.getContent().startsWith("/storage")) {
            playVoice(message.getContent());
        } else {
            // A path such as "/voice/../x.amr" splits on / or \ into a ".." segment and is refused
            // before any URL is built.
            if (hasParentSegment(message.getContent())) {
                ToastUtil.showToast(activity, "下载失败");
                return;
            }
            String filePath = "http://" + com.mimevia.community.app.DConfig.IP + "/mycell/upload" + message.getContent();
            if (FileUtils.exitDownloadFile(filePath)) {
                playVoice(FileUtils.getDownloadFilePath(filePath));
            } else {
                if (!CommonUtils.isExitsSdcard()) {
                    Toast.makeText(activity, "语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownLoadUtil.downloadFile(filePath, new FileAsyncHttpResponseHandler(new File(FileUtils.getDownloadFilePath(message.getContent()))) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Log.i("download", "success--" + file.getPath());
                        // Skips playback when another voice began while the download was running.
                        if (!isPlaying) {
                            playVoice(file.getPath());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                        Log.i("download", "onFailure--" + errorResponse.getPath());
                        ToastUtil.showToast(activity, "下载失败");
                    }
                });
            }
        }
    }

    /**
     * Returns true when any segment split on / or \ is exactly ".." and false otherwise, including
     * for an empty string.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    interface OnVoiceStopListener {
        public abstract void onStart();

        public abstract void onStop();
    }

}
