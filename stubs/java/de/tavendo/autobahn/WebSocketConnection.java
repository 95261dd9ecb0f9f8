// Small replacement for autobahn's WebSocketConnection (a stand-in written from its caller,
// ChatWebSocketService), handing on to Java-WebSocket's WebSocketClient. Callbacks are posted
// to the main thread.
package de.tavendo.autobahn;

import java.net.URI;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import android.os.Handler;
import android.os.Looper;

/**
 * Only connect, disconnect, isConnected and sendPingMessage exist in this stub; autobahn's
 * connection also has sendTextMessage and binary sends, so nothing can be written to the socket
 * here.
 */
public class WebSocketConnection {
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile WebSocketClient client;

	public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
		if (isConnected()) {
			throw new WebSocketException("already connected", null);
		}
		try {
			client = new WebSocketClient(new URI(wsUri)) {
				private boolean opened;

				@Override
				public void onOpen(ServerHandshake handshake) {
					opened = true;
					main.post(new Runnable() {
						public void run() {
							handler.onOpen();
						}
					});
				}

				@Override
				public void onMessage(final String message) {
					main.post(new Runnable() {
						public void run() {
							handler.onTextMessage(message);
						}
					});
				}

				@Override
				public void onWebsocketPong(WebSocket conn, Framedata f) {
					main.post(new Runnable() {
						public void run() {
							handler.onPongMessage();
						}
					});
				}

				@Override
				public void onClose(int code, final String reason, boolean remote) {
					final int autobahnCode = closeCode(code, opened);
					main.post(new Runnable() {
						public void run() {
							handler.onClose(autobahnCode, reason == null ? "" : reason);
						}
					});
				}

				@Override
				public void onError(Exception ex) {
					// onClose follows
				}
			};
			client.setConnectionLostTimeout(0); // the caller sends its own pings
			client.connect();
		} catch (Exception e) {
			throw new WebSocketException("cannot connect to " + wsUri, e);
		}
	}

	/** Java-WebSocket's close code in autobahn's terms; a close before opening is a refused handshake */
	private static int closeCode(int code, boolean opened) {
		if (!opened && code != CloseFrame.NEVER_CONNECTED) {
			return WebSocketConnectionHandler.CLOSE_SERVER_ERROR;
		}
		switch (code) {
		case CloseFrame.NORMAL:
			return WebSocketConnectionHandler.CLOSE_NORMAL;
		case CloseFrame.NEVER_CONNECTED:
			return WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
		case CloseFrame.PROTOCOL_ERROR:
			return WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR;
		default:
			return WebSocketConnectionHandler.CLOSE_CONNECTION_LOST;
		}
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void disconnect() {
		if (client != null) {
			client.close();
		}
	}

	/** throws when not connected */
	public void sendPingMessage() {
		client.sendPing();
	}
}
