/*
 * Keeps a WebSocket connection open for the logged-in session, and saves incoming chat, contact
 * and group messages to the database. It also sends broadcasts to the app and posts notifications.
 * onCreate registers two broadcast receivers, connects if a user is logged in, and starts a
 * heartbeat thread that pings every two minutes. Every reconnect path (failed ping, abnormal
 * close, reconnect broadcast) puts a new WebSocketConnection into mConnection before calling
 * start(), and start() connects whatever instance the field holds at that moment. chatRecevier
 * holds the id of the chat currently open; it is set by broadcast and used to suppress
 * notifications for that chat.
 */
package com.chat.ourtownchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ab.R;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.mimevia.community.activity.MainActivity;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import org.json.JSONException;

public class ChatWebSocketService extends Service {

	/**
	 * Heartbeat interval in milliseconds: 2 * 60 * 1000 = 120000, i.e. two minutes between pings.
	 */
	private final int heatTime = 2 * 60 * 1000;
	private WebSocketConnection mConnection = new WebSocketConnection();
	private CurrentChatBroadcastReceiver chatBroadcastReceiver;
	private RestartWebosockteBroadcastReceiver receiver;
	/**
	 * Stays null until the first current-chat broadcast. equalsIgnoreCase(null) is false, so while
	 * it is null every qualifying message gets a notification.
	 */
	private String chatRecevier;

	private NotificationManager updateNotificationManager;
	private Notification updateNotification;

	public static final String CurrentChatBroadcastAction = "com.chat.ourtownchat.CurrentChatBroadcastAction";
	public static final String ReconnectWebSocketBroadcastAction = "com.chat.ourtownchat.ReconnectWebSocketBroadcastAction";
	/**
	 * Values of the "connect" extra read by RestartWebosockteBroadcastReceiver; an intent without
	 * that extra counts as 1000, a reconnect.
	 */
	public static final int ReconnetctWebsocket = 1000;
	public static final int CloseConnetctWebsocket = 1001;

	public ChatWebSocketService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setControlWebsocketBroadcast();
		Log.e("ChatWebSocketService", "oncreate");
		// With no login, no connection is made here; the heartbeat thread still runs but skips
		// pings until a reconnect broadcast calls start().
		if (AccountUtil.isHasLogin(this)) {
			if (mConnection != null && !mConnection.isConnected()) {
				start();
			}
		}
		// Heartbeat: ping periodically and reconnect when the ping fails
		Thread customizationThread = new Thread() {
			@Override
			public void run() {
				// The outer loop catches an interrupt during sleep, logs it and re-enters the
				// inner loop, so the thread keeps running.
				while (true) {
					try {
						while (true) {
							if (mConnection != null && mConnection.isConnected()) {
								try {
									mConnection.sendPingMessage();
								} catch (Exception ex) {
									ex.printStackTrace();
									// A failed ping drops the old connection and opens a fresh one
									// through start().
									mConnection.disconnect();
									mConnection = new WebSocketConnection();
									ChatWebSocketService.this.start();
								}
							}
							// The thread sleeps even when not connected, so an unconnected service
							// only re-checks every two minutes; it does not reconnect by itself.
							Thread.sleep(heatTime);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		customizationThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed, which runs
		// onCreate, and so the login check and connect, again.
		return START_STICKY;
	}

	private void setControlWebsocketBroadcast() {
		receiver = new RestartWebosockteBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				ReconnectWebSocketBroadcastAction);
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);

		chatBroadcastReceiver = new CurrentChatBroadcastReceiver();
		final IntentFilter chatIntentFilter = new IntentFilter(
				CurrentChatBroadcastAction);
		chatIntentFilter
				.setPriority(5);
		registerReceiver(chatBroadcastReceiver, chatIntentFilter);
	}

	private void start() {
		try {
			String session = AccountUtil.getSession(this);
			// The session id is appended to the path as a jsessionid parameter; the log line below
			// prints only the base without the session.
			final String baseUri = "ws://" + com.mimevia.community.app.DConfig.IP + "/mycellapp/messager;jsessionid=";
			final String uri = baseUri
					+ session;
			Log.e("websocketuri", baseUri);
			// With no stored session, no connection attempt is made and mConnection stays
			// unconnected.
			if (session != null && session.length() != 0) {
				mConnection.connect(uri, new WebSocketConnectionHandler() {

					@Override
					public void onOpen() {
						Log.e("websocket", "onOpen");
					}

					@Override
					public void onPongMessage() {
						super.onPongMessage();
						Log.e("websocketonPongMessage", "onPongMessage");
					}

					@Override
					public void onTextMessage(String payload) {
						Log.e("websocket", "onTextMessage" + payload);
						try {
							// A payload that fails JSON parsing throws JSONException, which is
							// logged, and the message is dropped.
							SocketMessage socketMessage = SocketMessageUtil
									.createSocketMessage(payload);
							// Group messages sent by the current user are ignored
							if (socketMessage.getGroup() != null
									&& socketMessage.getGroup().length() > 0
									&& socketMessage.getSender()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								return;
							}
							// Every message that passes the group check is deleted and then saved,
							// whatever its type, before the type-specific handling below.
							DbService.getInstance(ChatWebSocketService.this)
									.deleteApplySocketMessage(socketMessage);
							DbService.getInstance(ChatWebSocketService.this)
									.saveSocketMessage(socketMessage);
							// Image, voice and plain chat messages from other users are broadcast
							// with receiver and sender. The group extra is added only for group
							// messages.
							if ((socketMessage.getType().equalsIgnoreCase(
									"image")
									|| socketMessage.getType().equalsIgnoreCase(
											"voice") || socketMessage.getType()
									.equalsIgnoreCase("message"))
									&& !socketMessage
											.getSender()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								Intent intent = new Intent(
										"com.chat.ourtownchat.NewMessageBroadcastAction");
								intent.putExtra("receiver",
										socketMessage.getReceiver());
								intent.putExtra("sender",
										socketMessage.getSender());
								if (socketMessage.getGroup() != null
										&& socketMessage.getGroup().length() > 0) {
									intent.putExtra("group",
											socketMessage.getGroup());
								}
								sendBroadcast(intent);
								// No notification for the chat that is currently open
								if (!socketMessage.getSender().equalsIgnoreCase(
										chatRecevier)
										&& (socketMessage.getGroup() == null
												|| socketMessage.getGroup().length() <= 0
												|| !socketMessage.getGroup()
														.equalsIgnoreCase(chatRecevier))) {
									createNotification(
											socketMessage.getContent(), "",
											true, socketMessage);
								}
							} else if (socketMessage.getType().equalsIgnoreCase(
									"relation_accept")
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								Intent intent = new Intent(
										"com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
								sendBroadcast(intent);
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);

							} else if (socketMessage.getType().equalsIgnoreCase(
									"relation_apply")
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);

							} else if ((socketMessage.getType().equalsIgnoreCase(
									"relation_remove")
									|| socketMessage.getType().equalsIgnoreCase(
											"group_remove")
									|| socketMessage.getType().equalsIgnoreCase(
											"group_dismiss"))
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {

								Intent intent = new Intent(
										"com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
								sendBroadcast(intent);
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);

							} else if (socketMessage.getType().equalsIgnoreCase(
									"group_apply")
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);

							} else if ((socketMessage.getType().equalsIgnoreCase(
									"group_accept") || socketMessage.getType()
									.equalsIgnoreCase("group_invite_accept"))
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								Intent intent = new Intent(
										"com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
								sendBroadcast(intent);
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);

							} else if (socketMessage.getType().equalsIgnoreCase(
									"group_invite")
									&& socketMessage.getReceiver()
											.equalsIgnoreCase(
													AccountUtil
															.getUserId(ChatWebSocketService.this))) {
								createNotification(socketMessage.getContent(),
										"", false, socketMessage);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onClose(int code, String reason) {
						Log.e("websocket", "onclose" + code + "--" + reason);
						// Reconnects for any close code other than CLOSE_NORMAL and
						// CLOSE_SERVER_ERROR, unless the reason is "no logon"; in that case the
						// stored login user is removed and no reconnect happens.
						if (code != CLOSE_NORMAL && (reason == null || !reason.equalsIgnoreCase("no logon"))
								&& code != CLOSE_SERVER_ERROR) {
							mConnection = new WebSocketConnection();
							start();
						} else {
							if (reason != null
									&& reason.equalsIgnoreCase("no logon")) {
								AccountUtil.removeLoginUser(ChatWebSocketService.this);
							}
						}
					}
				});
			}
		} catch (WebSocketException e) {
			Log.d("websocketerror", e.toString());
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.e("websocket", "chat onDestroy");
		// Disconnects only an open connection; a connection still in progress is left alone.
		if (mConnection.isConnected()) {
			mConnection.disconnect();
		}
	}

	private class RestartWebosockteBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "connect" extra defaults to reconnect; values other than
			// 1000 and 1001 are ignored.
			int i = intent.getIntExtra("connect", ReconnetctWebsocket);
			if (i == ReconnetctWebsocket) {
				Log.e("websocketuri", "重连");
				if (mConnection.isConnected()) {
					mConnection.disconnect();
				}
				// A new instance is used even if the old one was never connected, so start()
				// always opens a fresh socket.
				mConnection = new WebSocketConnection();
				start();
			} else if (i == CloseConnetctWebsocket) {
				Log.e("websocketuri", "断开连接");
				if (mConnection.isConnected()) {
					mConnection.disconnect();
				}
			}

		}
	}

	private class CurrentChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "receiver" extra sets this to null, which re-enables
			// notifications for every chat.
			chatRecevier = intent.getStringExtra("receiver");
		}
	}

	/**
	 * Does nothing when content is null. The notification opens ChatActivity for chat messages and
	 * MainActivity otherwise.
	 */
	public void createNotification(String content, String push_time,
			boolean toChatActivity, SocketMessage socketMessage) {
		// The manager is looked up on the first call and reused after that.
		if (updateNotificationManager == null) {
			updateNotificationManager = (NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		PendingIntent contentIntent = null;
		if (content != null) {
			Intent intent = null;
			if (toChatActivity) {
				intent = new Intent(ChatWebSocketService.this,
						ChatActivity.class);
				// Group messages open the group chat with the group as receiver, an empty name and
				// type 1; direct messages open the chat with the sender and the sender's name.
				if (socketMessage.getGroup() != null
						&& socketMessage.getGroup().length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("receiver", socketMessage.getGroup());
					bundle.putString("name", "");
					bundle.putInt("type", 1);
					bundle.putString("group", socketMessage.getGroup());
					intent.putExtras(bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("receiver", socketMessage.getSender());
					bundle.putString("name",
							socketMessage.getNameOfSender());
					intent.putExtras(bundle);
				}
			} else {
				intent = new Intent(
						ChatWebSocketService.this,
						MainActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, and its extras are replaced by the latest message's.
			contentIntent = PendingIntent.getActivity(
					ChatWebSocketService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			updateNotification = new Notification.Builder(ChatWebSocketService.this)
					.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(content).setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle("维家社区").setContentText(content)
					.setContentIntent(contentIntent).build();
			// The fixed id 1 makes each notification replace the previous one, so at most one is
			// shown.
			updateNotificationManager.notify(1, updateNotification);
		}
	}

}
