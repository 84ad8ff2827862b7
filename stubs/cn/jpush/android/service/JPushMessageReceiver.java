// Stand-in for cn.jpush.android.service.JPushMessageReceiver (JPush Android client SDK, not served): no push service delivers to it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

/**
 * Base of the app's JPush receiver. The SDK would turn its broadcasts into the callbacks below; no
 * push service runs here, so no broadcast carries a message and no callback is made.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * A notification has arrived and is shown.
     */
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
