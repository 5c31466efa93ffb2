/*
 * Tests the main functions tab: menu items opening direct-login pages, the permission prompt
 * before attendance, safe exit, the intranet address, and the empty state. group clicks the tab,
 * waits for the server's two menu groups, and returns the grid of one group. Most items open a web
 * page whose URL is the direct-login prefix plus the item's path. Attendance first asks for
 * storage and location permission. Safe exit clears the stored account, so a new start goes to
 * login.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dradera.oa.activity.AttendLocationActivity;
import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.LogoActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.SharedPrefsUtil;

import org.junit.Test;

/** The main functions tab. */
public class MainFunctionFragmentTest extends OaTestSupport {

    /**
     * The tab is clicked on every call, so this works from any page of the main screen.
     */
    private static GridView group(Activity main, int position) {
        click(main, R.id.ll_function);
        ListView groups = main.findViewById(R.id.lv_main_function);
        waitUntil(() -> groups.getAdapter().getCount() == 2);
        // The group's view is built straight from the adapter to reach its grid of items.
        return groups.getAdapter().getView(position, null, groups).findViewById(R.id.gv_noscroll);
    }

    @Test
    public void menuItemsOpenTheirPages() {
        Activity main = logInToMain();
        String login = server.oaAddress() + "mobile/directLogin?username=lisi&androidtype=y&password=" + MD5Util.toMD5("Ls123456");
        GridView approvals = group(main, 1);
        assertEquals("费用报销", text(approvals.getAdapter().getView(1, null, approvals), R.id.txt_menu_icon));
        approvals.performItemClick(null, 1, 1);
        Intent expense = started();
        assertEquals("费用报销", expense.getStringExtra("title"));
        // The title and the direct path come from the server's menu item.
        assertEquals(login + "&direct=FlowWork/expense_apply", expense.getStringExtra("url"));

        GridView daily = group(main, 0);
        daily.performItemClick(null, 1, 1);
        // The item's direct path is appended as it stands after the login prefix.
        assertEquals(login + "&direct=Notice/list?type=1~~page=1", started().getStringExtra("url"));

        // attendance asks for storage and location first
        daily.performItemClick(null, 0, 0);
        // The prompt explains both permissions before asking, and cancelling it opens nothing.
        String why = text(dialog().getWindow().getDecorView(), R.id.tv_msg);
        assertTrue(why.contains("读写与存储权限") && why.contains("位置权限"));
        dialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // With both permissions granted, the same item opens the attendance page directly.
        daily.performItemClick(null, 0, 0);
        assertEquals(AttendLocationActivity.class.getName(), started().getComponent().getClassName());

        click(main, R.id.btnSafeExit);
        PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
        assertEquals("安全退出", text(prompt.getContentView(), R.id.tv_title));
        prompt.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Clearing the stored user name is what makes the splash below go to login.
        assertEquals("", SharedPrefsUtil.getLoginInfo("userName"));
        // a new start goes to the login page
        launch(LogoActivity.class);
        advance(2500);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void intranetAddressIsUsedWhenSwitchedOn() {
        // The SMS company's account must pass code verification before it reaches the main screen.
        submitLogin(SMS_COMPANY, "zhangsan", "Zs123456");
        Activity sms = follow();
        click(sms, R.id.btn_get_code);
        // The code is sent by the server, so the test waits for it and then types it in.
        waitUntil(() -> server.smsCode("zhangsan") != null);
        type(sms, R.id.et_code, server.smsCode("zhangsan"));
        click(sms, R.id.btn_verify);
        started();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.cb_intranet);
        // The checkbox stores the intranet choice, which later pages read.
        assertTrue(SharedPrefsUtil.isIntranet());

        Activity main = launch(com.dradera.oa.activity.MainActivity.class);
        GridView approvals = group(main, 1);
        approvals.performItemClick(null, 0, 0);
        // With intranet on, the prefix uses the intranet address, expected here as the test
        // server's address with the host written as localhost.
        assertTrue(started().getStringExtra("url").startsWith(server.oaAddress().replace("127.0.0.1", "localhost") + "mobile/directLogin?username=zhangsan"));
    }

    @Test
    public void userWithoutMenusSeesNoData() {
        submitLogin(COMPANY, "sunqi", "Sq123456");
        Activity main = follow();
        click(main, R.id.ll_function);
        ListView groups = main.findViewById(R.id.lv_main_function);
        // The no-data view is a sibling of the list's parent, found through the list's
        // grandparent.
        View noData = ((View) groups.getParent().getParent()).findViewById(R.id.ll_no_data);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertFalse(groups.getAdapter().getCount() > 0);
    }
}
