// Stand-in for autobahn's WebSocketConnectionHandler (written from its caller,
// ChatWebSocketService): the connection's callbacks, all run on the main thread. Callers override
// them (and call super), so each has a do-nothing body.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
	/** close codes handed to onClose */
	public static final int CLOSE_NORMAL = 1;
	public static final int CLOSE_CANNOT_CONNECT = 2;
	public static final int CLOSE_CONNECTION_LOST = 3;
	public static final int CLOSE_PROTOCOL_ERROR = 4;
	public static final int CLOSE_SERVER_ERROR = 6;

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	/** reason is never null */
	public void onClose(int code, String reason) {
	}

	public void onPongMessage() {
	}
}
