/*
 * Feeds a chat ListView from a list of SocketMessage objects. Each row comes from one inflated
 * layout that holds both a receiver half and a sender half, and getView hides whichever half does
 * not apply. It picks the half by comparing the message sender with the current account's user id.
 * It then branches on the message type ("message", "image", "voice") to show text, a picture
 * through loadPic, or a voice icon wired to VoicePlayClickListener. resetData and the two
 * insertDataInEnd overloads replace or add to the shared list and then call refresh, so the list
 * redraws.
 */
package com.chat.ourtownchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.module.ChatMessage;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevia.community.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Prefix placed before avatar face names and before non-local picture contents to build the
	 * URL handed to ImageLoader.
	 */
	private static final String IMAGE_BASE_URL = com.mimevia.community.app.DConfig.F_PHOTO_URL;

	/**
	 * Passed through to each VoicePlayClickListener this adapter creates.
	 */
	private String username;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the insert methods add to the caller's own list.
	 */
	private List<SocketMessage> list;
	private Context context;
	/**
	 * Same object as context, cast in the two-argument constructor; the listeners for voice rows
	 * receive it.
	 */
	private Activity activity;
	/**
	 * Avatar options: default_avatar shows while loading, for an empty URI and on failure, and
	 * results are cached in memory and on disk.
	 */
	DisplayImageOptions options;
	/**
	 * Picture options with no placeholder drawables for loading, empty URI or failure, cached in
	 * memory and on disk.
	 */
	DisplayImageOptions imageoptions;

	/**
	 * Leaves list null, so getCount returns 0 until resetData or an insert supplies data.
	 */
	public MessageAdapter() {
	}

	public MessageAdapter(Context context, List<SocketMessage> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The cast requires the context to be an Activity, otherwise construction throws
		// ClassCastException.
		activity = (Activity) context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		imageoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	/**
	 * 重置数据
	 *
	 * @param list
	 */
	public void resetData(List<SocketMessage> list) {
		// Replaces the reference, so later inserts change this new list rather than the old one.
		this.list = list;
		refresh();
	}

	/**
	 * 获取最后一条记录的时间
	 */
	public long getLastTime() {
		// Returns 0 for a null or empty list, otherwise the timestamp of the last element, where
		// push inserts add messages.
		long time = 0;
		if (list != null && list.size() > 0) {
			SocketMessage msg = (SocketMessage) list.get(list.size() - 1);
			time = msg.getTimestamp();
		}
		return time;
	}

	/**
	 * 获取第一条记录的时间
	 */
	public long getFirstTime() {
		// Returns 0 for a null or empty list, otherwise the timestamp of the element at index 0,
		// where non-push inserts add messages.
		long time = 0;
		if (list != null && list.size() > 0) {
			SocketMessage msg = (SocketMessage) list.get(0);
			time = msg.getTimestamp();
		}
		return time;
	}

	/**
	 * 插入一条数据，push为true时插入末尾，否则插入开头
	 *
	 * @param push
	 * @param socketMessage
	 */
	public void insertDataInEnd(boolean push, SocketMessage socketMessage) {
		// Example: with list [a, b], push=true gives [a, b, m] and push=false gives [m, a, b].
		if (list != null) {
			if (push) {
				list.add(socketMessage);
			} else {
				list.add(0, socketMessage);
			}
		} else {
			// With no list yet, a new ArrayList is created holding only this message, so push
			// makes no difference for the first insert.
			list = new ArrayList<SocketMessage>();
			list.add(socketMessage);
		}
		refresh();
	}

	/**
	 * 插入多条数据，push为true时添加到现有数据后面，否则添加到前面
	 *
	 * @param push
	 * @param l
	 */
	public void insertDataInEnd(boolean push, List<SocketMessage> l) {
		if (list != null) {
			if (push) {
				list.addAll(l);
			} else {
				// addAll(0, l) keeps l's own order at the front: inserting [c, d] before [a, b]
				// gives [c, d, a, b].
				list.addAll(0, l);
			}
		} else {
			// Adopts l itself rather than a copy, so later inserts modify the caller's l; passing
			// null leaves list null.
			list = l;
		}
		refresh();
	}

	/**
	 * 返回列表大小
	 */
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// notifyDataSetChanged makes the attached ListView call getCount and getView again.
		this.notifyDataSetChanged();
	}

	/**
	 * 根据index查询数据
	 */
	public Object getItem(int index) {
		if (list != null) {
			// index must lie in 0..size-1, otherwise list.get throws IndexOutOfBoundsException.
			return list.get(index);
		}
		return null;
	}

	/**
	 * 获取当前item id
	 */
	public long getItemId(int index) {
		// The row position serves as the id, so ids shift when messages are inserted at the front.
		return index;
	}

	/**
	 * 获取当前view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		SocketMessage message = (SocketMessage) getItem(position);
		ViewHolder holder;
		TextView timestamp;
		// Rows are recycled: a reused convertView already carries its ViewHolder as its tag, so
		// the findViewById lookups run once per inflated row. Because a reused row keeps the
		// visibility and listeners left by its previous message, each branch below sets them
		// again.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row take layout params from the
			// list without being added to it here.
			convertView = inflater.inflate(R.layout.row_chat, parent,
					false);

			holder.receiverlayout = (LinearLayout) convertView
					.findViewById(R.id.receiverlayout);
			holder.receiverlayout_timestamp = (TextView) convertView
					.findViewById(R.id.receiverlayout_timestamp);
			holder.receiverlayout_userhead = (ImageView) convertView
					.findViewById(R.id.receiverlayout_userhead);
			holder.receiverlayout_chatcontent = (TextView) convertView
					.findViewById(R.id.receiverlayout_chatcontent);
			holder.receiverlayout_pic_layout = (RelativeLayout) convertView
					.findViewById(R.id.receiverlayout_pic_layout);
			holder.receiverlayout_sendPicture = (ImageView) convertView
					.findViewById(R.id.receiverlayout_sendPicture);
			holder.receiverlayout_loading = (LinearLayout) convertView
					.findViewById(R.id.receiverlayout_loading);
			holder.receiverlayout_progressBar = (ProgressBar) convertView
					.findViewById(R.id.receiverlayout_progressBar);
			holder.receiverlayout_percentage = (TextView) convertView
					.findViewById(R.id.receiverlayout_percentage);
			holder.receiverlayout_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.receiverlayout_voice_layout);
			holder.receiverlayout_voice = (ImageView) convertView
					.findViewById(R.id.receiverlayout_voice);
			holder.receiverlayout_length = (TextView) convertView
					.findViewById(R.id.receiverlayout_length);
			holder.receiverlayout_unread_voice = (ImageView) convertView
					.findViewById(R.id.receiverlayout_unread_voice);
			holder.receiverlayout_sending = (ProgressBar) convertView
					.findViewById(R.id.receiverlayout_sending);

			holder.senderlayout = (LinearLayout) convertView
					.findViewById(R.id.senderlayout);
			holder.senderlayout_timestamp = (TextView) convertView
					.findViewById(R.id.senderlayout_timestamp);
			holder.senderlayout_userhead = (ImageView) convertView
					.findViewById(R.id.senderlayout_userhead);
			holder.senderlayout_msg_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_msg_layout);
			holder.senderlayout_chatcontent = (TextView) convertView
					.findViewById(R.id.senderlayout_chatcontent);
			holder.senderlayout_msg_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_msg_status);
			holder.senderlayout_msg_pb_sending = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_msg_pb_sending);
			holder.senderlayout_picture_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_picture_layout);
			holder.senderlayout_sendPicture = (ImageView) convertView
					.findViewById(R.id.senderlayout_sendPicture);
			holder.senderlayout_ll_loading = (LinearLayout) convertView
					.findViewById(R.id.senderlayout_ll_loading);
			holder.senderlayout_pic_progressBar = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_pic_progressBar);
			holder.senderlayout_pic_percentage = (TextView) convertView
					.findViewById(R.id.senderlayout_pic_percentage);
			holder.senderlayout_sendPicture_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_sendPicture_status);
			holder.senderlayout_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_voice_layout);
			holder.senderlayout_voice = (ImageView) convertView
					.findViewById(R.id.senderlayout_voice);
			holder.senderlayout_length = (TextView) convertView
					.findViewById(R.id.senderlayout_length);
			holder.senderlayout_voice_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_voice_status);
			holder.senderlayout_voice_pb_sending = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_voice_pb_sending);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Own messages are recognised by a case-insensitive match of the sender against
		// AccountUtil.getUserId; a null sender throws NullPointerException here.
		if (message.getSender().equalsIgnoreCase(
				AccountUtil.getUserId(context))) {
			// Hides the other half's timestamp, because the timestamp logic at the end only
			// toggles the half chosen here.
			holder.receiverlayout_timestamp.setVisibility(View.GONE);
			// The own avatar comes from the account's stored face name, not from the message.
			ImageLoader.getInstance().displayImage(
					IMAGE_BASE_URL + AccountUtil.getUserFace(context),
					holder.senderlayout_userhead, options);
			timestamp = holder.senderlayout_timestamp;
			holder.receiverlayout.setVisibility(View.GONE);
			holder.senderlayout.setVisibility(View.VISIBLE);
			// Type matching ignores case; a type outside the three leaves the sender children as
			// the recycled row had them.
			if (message.getType().equalsIgnoreCase("message")) {
				handleTextMessage(message, holder, position);
			} else if (message.getType().equalsIgnoreCase("image")) {
				handleImageMessage(message, holder, position, convertView);
			} else if (message.getType().equalsIgnoreCase("voice")) {
				handleVoiceMessage(message, holder, position, convertView);
			}

		} else {
			holder.senderlayout_timestamp.setVisibility(View.GONE);
			timestamp = holder.receiverlayout_timestamp;
			holder.receiverlayout.setVisibility(View.VISIBLE);
			holder.senderlayout.setVisibility(View.GONE);
			Log.e("tag", "message.getFaceOfSender():"
					+ message.getFaceOfSender());
			ImageLoader.getInstance()
					.displayImage(
							IMAGE_BASE_URL + message.getFaceOfSender(),
							holder.receiverlayout_userhead, options);
			if (message.getType().equalsIgnoreCase("message")) {
				holder.receiverlayout_pic_layout.setVisibility(View.GONE);
				holder.receiverlayout_voice_layout.setVisibility(View.GONE);
				holder.receiverlayout_chatcontent.setVisibility(View.VISIBLE);
				holder.receiverlayout_chatcontent.setText(message.getContent());
			} else if (message.getType().equalsIgnoreCase("image")) {
				holder.receiverlayout_pic_layout.setVisibility(View.VISIBLE);
				holder.receiverlayout_voice_layout.setVisibility(View.GONE);
				holder.receiverlayout_chatcontent.setVisibility(View.GONE);
				holder.receiverlayout_loading.setVisibility(View.GONE);
				holder.receiverlayout_progressBar
						.setTag(Integer.valueOf(position));
				// Returning true consumes the long press, so no further long-click handling runs
				// for the picture.
				holder.receiverlayout_sendPicture
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});
				// Received pictures go through the same local-path or URL choice as sent ones.
				loadPic(message, holder.receiverlayout_sendPicture);
			} else if (message.getType().equalsIgnoreCase("voice")) {
				holder.receiverlayout_pic_layout.setVisibility(View.GONE);
				holder.receiverlayout_voice_layout.setVisibility(View.VISIBLE);
				holder.receiverlayout_chatcontent.setVisibility(View.GONE);
				// The receiver's listener gets the voice icon and the unread marker, with this
				// adapter and the activity.
				holder.receiverlayout_voice
						.setOnClickListener(new VoicePlayClickListener(message, holder.receiverlayout_voice,
								holder.receiverlayout_unread_voice,
								MessageAdapter.this, activity, username));
				holder.receiverlayout_voice
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});
			}
		}

		// The first row shows its time. Every later row asks DateUtil.needdisplayTime with its own
		// and the previous message's timestamps, and shows the time only when that returns true.
		// position - 1 is valid because position is at least 1 in that branch.
		if (position == 0) {
			timestamp.setText(DateUtil.getNormalTime(message
					.getTimestamp()));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			SocketMessage prevMessage = (SocketMessage) getItem(position - 1);
			if (DateUtil.needdisplayTime(
					message.getTimestamp(),
					prevMessage.getTimestamp())) {
				timestamp.setText(DateUtil.getNormalTime(message
						.getTimestamp()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Shows only the text bubble of the sender half, sets the text, and sets the status views from
	 * getStatus.
	 */
	private void handleTextMessage(final SocketMessage message, ViewHolder holder,
			final int position) {
		holder.senderlayout_picture_layout.setVisibility(View.GONE);
		holder.senderlayout_voice_layout.setVisibility(View.GONE);
		holder.senderlayout_msg_layout.setVisibility(View.VISIBLE);
		String txtBody = message.getContent();
		holder.senderlayout_chatcontent.setText(txtBody);
		holder.senderlayout_chatcontent
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		holder.senderlayout_msg_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Status 2 hides the sending spinner and shows the status icon; 4 hides both; any other
		// value leaves both as the recycled row had them.
		switch (message.getStatus()) {
		case 2:
			holder.senderlayout_msg_pb_sending.setVisibility(View.GONE);
			holder.senderlayout_msg_status.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.senderlayout_msg_pb_sending.setVisibility(View.GONE);
			holder.senderlayout_msg_status.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the picture area of the sender half, hides its loading overlay, tags the progress
	 * bar with the row position, then loads the picture.
	 */
	private void handleImageMessage(final SocketMessage message, ViewHolder holder,
			final int position, View convertView) {
		holder.senderlayout_picture_layout.setVisibility(View.VISIBLE);
		holder.senderlayout_voice_layout.setVisibility(View.GONE);
		holder.senderlayout_msg_layout.setVisibility(View.GONE);
		holder.senderlayout_ll_loading.setVisibility(View.GONE);
		holder.senderlayout_pic_progressBar
				.setTag(Integer.valueOf(position));
		holder.senderlayout_sendPicture
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		loadPic(message, holder.senderlayout_sendPicture);
	}

	/**
	 * A content string beginning with "/storage" is read as a local file and decoded synchronously
	 * on the calling thread. Any other content is appended to IMAGE_BASE_URL and loaded through
	 * ImageLoader with imageoptions. Example: "/storage/emulated/0/a.jpg" goes through
	 * BitmapFactory, while "a.jpg" becomes IMAGE_BASE_URL + "a.jpg". decodeFile returns null for
	 * an unreadable file, which leaves the ImageView without an image.
	 */
	private void loadPic(SocketMessage message, ImageView imageView) {
		if (message.getContent().startsWith("/storage")) {
			Bitmap bitmap = BitmapFactory.decodeFile(message.getContent());
			imageView.setImageBitmap(bitmap);
		} else {
			ImageLoader.getInstance().displayImage(
					IMAGE_BASE_URL + message.getContent(), imageView,
					imageoptions);
		}
	}

	/**
	 * Shows only the voice area of the sender half; the click listener gets
	 * senderlayout_voice_status as its second view.
	 */
	private void handleVoiceMessage(final SocketMessage message, ViewHolder holder,
			final int position, View convertView) {
		holder.senderlayout_picture_layout.setVisibility(View.GONE);
		holder.senderlayout_voice_layout.setVisibility(View.VISIBLE);
		holder.senderlayout_msg_layout.setVisibility(View.GONE);

		holder.senderlayout_voice
				.setOnClickListener(new VoicePlayClickListener(message, holder.senderlayout_voice,
						holder.senderlayout_voice_status, MessageAdapter.this,
						activity, username));
		holder.senderlayout_voice
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
	}

	/**
	 * Caches the child views of one row_chat row. getView fills only the receiverlayout_ and
	 * senderlayout_ fields.
	 */
	public static class ViewHolder {
		TextView tv;
		ProgressBar pb;
		ImageView iv;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		ImageView staus_iv;
		ImageView head_iv;
		ImageView playBtn;
		TextView tv_userId;
		ImageView iv_read_status;
		TextView tv_ack;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;

		ImageView receiverlayout_userhead;
		TextView receiverlayout_chatcontent;
		RelativeLayout receiverlayout_pic_layout;
		ImageView receiverlayout_sendPicture;
		LinearLayout receiverlayout_loading;
		ProgressBar receiverlayout_progressBar;
		TextView receiverlayout_percentage;
		RelativeLayout receiverlayout_voice_layout;
		ImageView receiverlayout_voice;
		TextView receiverlayout_length;
		ImageView receiverlayout_unread_voice;
		ProgressBar receiverlayout_sending;

		ImageView senderlayout_userhead;
		RelativeLayout senderlayout_msg_layout;
		TextView senderlayout_chatcontent;
		ImageView senderlayout_msg_status;
		ProgressBar senderlayout_msg_pb_sending;
		RelativeLayout senderlayout_picture_layout;
		ImageView senderlayout_sendPicture;
		LinearLayout senderlayout_ll_loading;
		ProgressBar senderlayout_pic_progressBar;
		TextView senderlayout_pic_percentage;
		ImageView senderlayout_sendPicture_status;
		RelativeLayout senderlayout_voice_layout;
		ImageView senderlayout_voice;
		TextView senderlayout_length;
		ImageView senderlayout_voice_status;
		ProgressBar senderlayout_voice_pb_sending;

		LinearLayout receiverlayout;
		TextView receiverlayout_timestamp;
		LinearLayout senderlayout;
		TextView senderlayout_timestamp;
	}

	/**
	 * 显示发送中状态
	 *
	 * @param message
	 */
	public void sendMsgInBackground(ChatMessage message, final ViewHolder holder) {
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
	}

	private void showDownloadImageProgress(final ChatMessage message,
			final ViewHolder holder) {
	}

	private boolean showImageView(String thumbernailPath, final ImageView iv,
			String localFullSizePath, String remoteDir, final ChatMessage msg){
		return true;
	}

	private void sendPictureMessage(ChatMessage message, ViewHolder holder) {
	}
}
