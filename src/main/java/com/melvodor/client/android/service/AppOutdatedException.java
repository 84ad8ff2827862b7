/*
 * Checked exception whose message carries the server's update text when this install is too old.
 */
package com.melvodor.client.android.service;

public class AppOutdatedException extends Exception {

    AppOutdatedException(String message) {
        super(message);
    }
}
