// Stand-in for cn.jpush.android.api.NotificationMessage (JPush Android client SDK, not served): the notification a push carries.
package cn.jpush.android.api;

/**
 * One push notification. notificationExtras is the JSON object of extra fields sent with it.
 */
public class NotificationMessage {
    public String notificationExtras;
}
