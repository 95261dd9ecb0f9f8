// Stand-in for autobahn's WebSocketException (written from its caller, ChatWebSocketService):
// connect() could not start.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
