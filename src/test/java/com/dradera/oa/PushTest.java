/*
 * Sends JPush arrival broadcasts to the app and checks how it handles them. The alert is stored,
 * and the screen in front shows a prompt built from the extra's content and msg. OK opens
 * BaseWebViewActivity at the extra's url joined to the OA server address and removes the
 * notification from the tray; Cancel keeps it. With no screen open, tapping the notification's
 * content intent opens the same page, titled with the alert instead.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.activity.UpdateHistoryActivity;
import com.dradera.oa.util.SharedPrefsUtil;

import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Push notifications. */
public class PushTest extends OaTestSupport {

    /**
     * Broadcasts the arrival to this package only, with a JSON extra carrying msg, content and
     * url, then waits for the app's notification under the same id so callers can assert on it by
     * id.
     */
    private static void push(int id) {
        app().sendBroadcast(new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
                .setPackage(app().getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushMessageReceiver.EXTRA_NOTIFICATION_TITLE, "协同办公")
                .putExtra(JPushMessageReceiver.EXTRA_ALERT, "您有新的会议")
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA,
                        "{\"msg\":\"周五下午三点开会\",\"content\":\"会议通知\",\"url\":\"Meeting/view?id=3\"}"));
        waitUntil(() -> tray().getNotification(id) != null);
    }

    private static org.robolectric.shadows.ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void arrivingNotificationIsAskedAboutOnTheOpenScreen() {
        logInToMain();
        push(7);
        // The alert text is kept in the stored message info.
        assertTrue(SharedPrefsUtil.getMsgInfo().contains("您有新的会议"));
        Dialog prompt = dialog();
        // The prompt's title is the extra's content field and its message is the msg field.
        assertEquals("会议通知", text(prompt.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("周五下午三点开会", text(prompt.getWindow().getDecorView(), R.id.tv_msg));
        // Cancel leaves it in the tray
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertNotNull(tray().getNotification(7));

        // Reset so that dialog() returns the prompt for push 8, not the one just cancelled.
        ShadowDialog.reset();
        push(8);
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent page = started();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("会议通知", page.getStringExtra("title"));
        // The relative url is appended to the OA server address.
        assertEquals(server.oaAddress() + "Meeting/view?id=3", page.getStringExtra("url"));
        // Unlike Cancel, OK removes the notification from the tray.
        assertNull(tray().getNotification(8));
    }

    @Test
    public void onlyTheScreenInFrontAsks() {
        submitLogin(COMPANY, "lisi", "Ls123456");
        // The screen started after login is consumed but never opened.
        started();
        // SettingActivity is paused and stopped while UpdateHistoryActivity stays resumed, so two
        // screens are alive and only one of them is in front.
        cover(launch(SettingActivity.class));
        launch(UpdateHistoryActivity.class);
        ShadowDialog.reset();
        push(10);
        // The condition is always true, so this is a single main-looper idle pass.
        waitUntil(() -> true);
        // Exactly one dialog is showing, so the covered screen didn't ask as well.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void notificationTappedInTheTrayOpensItsPage() throws Exception {
        submitLogin(COMPANY, "lisi", "Ls123456");
        // No screen is opened, so the notification is handled from the tray alone.
        started();
        push(9);
        Notification notification = tray().getNotification(9);
        // send() fires the PendingIntent the way a tap in the tray would.
        notification.contentIntent.send();
        Intent page = started();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The title here is the alert text, not the content field the prompt uses.
        assertEquals("您有新的会议", page.getStringExtra("title"));
        assertEquals(server.oaAddress() + "Meeting/view?id=3", page.getStringExtra("url"));
    }
}
