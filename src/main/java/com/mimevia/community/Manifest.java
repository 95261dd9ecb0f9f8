/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.mimevia.community;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.everyoo.myhouse.permission.JPUSH_MESSAGE";
    }
}
