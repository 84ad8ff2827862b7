/*
 * Holds a conversation id, reachable only from this package.
 */
package com.melvodor.client.android.receiver;

class NotificationExtras {

    String conversation_id;
}
