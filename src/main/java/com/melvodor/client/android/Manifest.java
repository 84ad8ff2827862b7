/*
 * Declares the app's custom permission name used for push messages.
 */
package com.melvodor.client.android;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melvodor.client.android.permission.JPUSH_MESSAGE";
    }
}
