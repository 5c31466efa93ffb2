/*
 * Stand-in for the JPush SDK: a push notification as handed to the receiver callbacks. A plain
 * bean with public fields, so fastjson can serialise it.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The push's extras as JSON text. */
    public String notificationExtras;
}
