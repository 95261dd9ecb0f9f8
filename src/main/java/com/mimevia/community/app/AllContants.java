/*
 * Holds one global, mutable debug switch that is on by default.
 */
package com.mimevia.community.app;

public class AllContants {
	public static boolean IS_DEBUG = true;

}
