/*
 * Stand-in for the JPush SDK: the receiver the app extends to hear about pushes. With no push
 * cloud here, a push is a broadcast of one of the actions below (from adb, a test or
 * JPushInterface.init), which onReceive turns into the matching callback.
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    /** A notification arrived: it is posted to the tray, then onNotifyMessageArrived runs. */
    public static final String ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_ARRIVED";
    /** The user tapped a notification: onNotifyMessageOpened runs. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The device got its registration id: onRegister runs. */
    public static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";

    /** int: the notification id (also the tray id). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** String: the notification title. */
    public static final String EXTRA_NOTIFICATION_TITLE = JPushInterface.EXTRA_NOTIFICATION_TITLE;
    /** String: the notification text. */
    public static final String EXTRA_ALERT = JPushInterface.EXTRA_ALERT;
    /** String: the notification's extras as JSON text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** String: the registration id. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String CHANNEL_ID = "jpush_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            NotificationMessage message = toMessage(intent);
            // The JPush SDK posts the tray notification itself. In this stub, onReceive posts it,
            // so a subclass that overrides onReceive without calling super gets no notification.
            postNotification(context, message);
            onNotifyMessageArrived(context, message);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotifyMessageOpened(context, toMessage(intent));
        } else if (ACTION_REGISTRATION.equals(action)) {
            String id = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            onRegister(context, id != null ? id : JPushInterface.getRegistrationID(context));
        }
    }

    private static NotificationMessage toMessage(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        message.notificationTitle = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
        return message;
    }

    /** Puts the message in the tray; tapping it broadcasts the opened action back to this receiver. */
    private void postNotification(Context context, NotificationMessage message) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED)
                .setComponent(new ComponentName(context, getClass()))
                .putExtra(EXTRA_NOTIFICATION_ID, message.notificationId)
                .putExtra(EXTRA_NOTIFICATION_TITLE, message.notificationTitle)
                .putExtra(EXTRA_ALERT, message.notificationContent)
                .putExtra(EXTRA_EXTRA, message.notificationExtras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(context, message.notificationId, opened, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(message.notificationId, builder.build());
    }

    /**
     * This stub's onReceive never calls onMessage, onMultiActionClicked, onNotifyMessageDismiss,
     * onConnected or the command, tag, alias, mobile-number and settings callbacks. In the JPush
     * SDK, each of these runs when its event happens.
     */
    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
