// Stand-in for the AndBase library's R, written from its one caller (ChatWebSocketService).
// In an app build a library's R carries the app's ids, so ic_launcher has the value
// src/main/java/com/mimevia/community/R.java gives it.
package com.ab;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837777;
	}
}
