/*
 * Exercises SettingActivity after a COMPANY login. The first test flips the mail switch and the
 * theme spinner and saves; it then checks the push flags stored on the server, the theme drawables
 * on this and a new settings screen, the version and update history, the privacy link and cache
 * cleaning. The second checks that the intranet box turns intranet on only once an intranet
 * address can be fetched, changing the stored company to SMS_COMPANY midway. The third logs out
 * through the confirm popup and checks that the push binding and login status are cleared and both
 * screens finish.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.activity.UpdateHistoryActivity;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import org.junit.Test;

/** Settings. */
public class SettingActivityTest extends OaTestSupport {

    /**
     * Waits until the list has an adapter with its 3 rows, since the adapter can be set after the
     * screen opens.
     */
    private static ListView pushSwitches(SettingActivity settings) {
        ListView list = settings.findViewById(R.id.lv_settings);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    private static int background(View view) {
        // Identifies a background by the drawable resource it was created from, read through the
        // drawable's shadow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void themeAndPushSwitchesAreSaved() {
        logInToMain();
        SettingActivity settings = launch(SettingActivity.class);
        assertEquals("V10", text(settings, R.id.currentVersion));
        ListView list = pushSwitches(settings);
        // Row 1 is built straight from the adapter rather than taken from the list's children, so
        // no layout pass is needed.
        View mail = list.getAdapter().getView(1, null, list);
        assertEquals("邮件提醒", text(mail, R.id.tv_msg));
        // Off before the tap; after saving, the server holds all three flags as 1.
        assertEquals(R.drawable.icon_switch_off_, background(mail.findViewById(R.id.ibtn_state)));
        mail.findViewById(R.id.ibtn_state).performClick();

        ((Spinner) settings.findViewById(R.id.sp_theme)).setSelection(1);
        // One idle pass lets the spinner's selection callback run before saving.
        waitUntil(() -> true);
        click(settings, R.id.btnSave);
        waitForToast("保存成功");
        assertEquals("1,1,1", server.pushFlags("lisi"));
        // Theme index 1 gives the maple-leaf top image on the current screen right after saving.
        assertEquals(R.drawable.bg_top_mapleleaves, background(settings.findViewById(R.id.iv_top)));

        // every screen takes the theme; the saved switches come back
        SettingActivity again = launch(SettingActivity.class);
        assertEquals(app().getResources().getColor(R.color.colorMapleLeaves),
                ((ColorDrawable) again.findViewById(R.id.fl_title).getBackground()).getColor());
        assertEquals(R.drawable.bg_page_mapleleaves, background(again.findViewById(R.id.ll_bg)));
        ListView saved = pushSwitches(again);
        assertEquals(R.drawable.icon_switch_on_, background(saved.getAdapter().getView(1, null, saved).findViewById(R.id.ibtn_state)));

        click(again, R.id.btn_update_msg);
        Activity history = follow();
        assertEquals(UpdateHistoryActivity.class, history.getClass());
        // V10 is the installed version; V11 comes from the server's update offer for COMPANY.
        assertEquals("当前版本：V10\n最新版本：V11", text(history, R.id.tv_update_notes));
        click(again, R.id.btn_privacy_policy);
        assertEquals("https://www.oa-portal.example:4433/mobile_yszc_index.html", started().getStringExtra("url"));
        // The cache size label is filled in later, so the test waits for its prefix before
        // cleaning.
        waitUntil(() -> text(again, R.id.tv_cache_size).startsWith("当前缓存:"));
        click(again, R.id.btn_clean_cache);
        // Read right after the click, without waitForToast, because the toast shows while the
        // click is handled.
        assertEquals("清理成功", toast());
    }

    @Test
    public void intranetNeedsAnIntranetAddress() {
        logInToMain();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.cb_intranet);
        // Ticking alone doesn't switch intranet on while no intranet address is known; a popup
        // offers to fetch one.
        assertFalse(SharedPrefsUtil.isIntranet());
        PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
        assertEquals("未获取到内网地址，点击「确定」按钮重新获取", text(prompt.getContentView(), R.id.tv_msg));
        prompt.getContentView().findViewById(R.id.btn_ok).performClick();
        waitForToast("服务器未设置内网地址，请联系管理员处理");
        assertFalse(SharedPrefsUtil.isIntranet());

        // the company has an intranet address now: fetched again, it switches intranet on
        SharedPrefsUtil.recordLoginInfo(SMS_COMPANY, "lisi", "Ls123456", CommonUtil.getDate(), false, false);
        click(settings, R.id.cb_intranet);
        // The earlier popup reference is clicked again, so the test relies on the screen showing
        // the same popup.
        prompt.getContentView().findViewById(R.id.btn_ok).performClick();
        waitUntil(SharedPrefsUtil::isIntranet);
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_intranet)).isChecked());
        // A successful fetch ticks the box and closes the popup.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void logoutUnbindsPushAndClosesTheMainScreen() {
        Activity main = logInToMain();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_logout);
        // Logout asks for confirmation in a popup, and OK goes ahead.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        waitUntil(main::isFinishing);
        // The server marks the push binding's user_islogin as n once the unbind request arrives.
        waitUntil(() -> "n".equals(server.pushBinding("lisi").get("user_islogin")));
        assertFalse(SharedPrefsUtil.getLoginStatus());
        assertTrue(settings.isFinishing());
    }
}
