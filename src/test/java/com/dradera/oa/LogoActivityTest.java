/*
 * Tests the splash screen and the decision it makes after its delay: log in again automatically,
 * go straight to the main screen, or go to the login page. afterSplash launches the splash, moves
 * time on by 2.5 s, and returns the activity it started after checking that it closed itself. The
 * outcome depends on the stored login info: remembered or not, the date of the last login, the
 * final flag, the login status, and whether a server address is stored at all.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.LogoActivity;
import com.dradera.oa.activity.MainActivity;
import com.dradera.oa.util.SharedPrefsUtil;

import java.time.LocalDate;

import org.junit.Test;

/** The splash and the automatic login. */
public class LogoActivityTest extends OaTestSupport {

    private Intent afterSplash() {
        LogoActivity logo = launch(LogoActivity.class);
        // 2.5 s gets past the splash's delay, so its next activity has been started.
        advance(2500);
        Intent next = started();
        assertTrue(logo.isFinishing());
        return next;
    }

    @Test
    public void rememberedPasswordLogsInAgain() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());

        LoginActivity login = fillLogin(COMPANY, "lisi", "Ls123456");
        click(login, R.id.cb_remember_psw);
        click(login, R.id.btn_login);
        started();
        // Clears the server's request log, so the check below sees only what the splash sent.
        server.reset();

        Intent main = afterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // When the splash logs in again, the main screen is started with a "login" extra.
        assertTrue(main.hasExtra("login"));
        assertTrue(server.requests().contains("/mobile/MobileLogin"));
    }

    @Test
    public void splashRules() {
        // Eight days back is past the seven-day limit that the toast below names.
        String lastWeek = LocalDate.now().minusDays(8).toString();
        // remembered, but the password was changed on the server since
        SharedPrefsUtil.recordLoginInfo(COMPANY, "lisi", "old", LocalDate.now().toString(), true, false);
        // no server address recorded yet: the error toast and the login page, not a crash
        launch(LogoActivity.class);
        advance(2500);
        waitForToast("网络异常，请检查网络后重试:0x005");
        // Without a stored server address, the splash shows an error and falls back to login
        // instead of failing.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        SharedPrefsUtil.recordBaseInfo(baseInfo());
        // With the address stored, the old remembered password is refused by the server, which
        // leads to the login page.
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
        waitForToast("登录失败，请重新登录");

        SharedPrefsUtil.recordLoginInfo(COMPANY, "lisi", "Ls123456", lastWeek, true, false);
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
        assertEquals("登录超过7天，请重新输入密码", toast());

        // The same eight-day-old login, with the final flag set, goes straight to the main screen.
        SharedPrefsUtil.recordLoginInfo(COMPANY, "lisi", "Ls123456", lastWeek, true, true);
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());

        // not remembered: the login flag decides
        SharedPrefsUtil.recordLoginInfo(COMPANY, "lisi", "Ls123456", LocalDate.now().minusDays(7).toString(), false, false);
        SharedPrefsUtil.recordLoginStatus(true);
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
        SharedPrefsUtil.recordLoginStatus(false);
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /**
     * Base info holding only the test server's address, which the splash needs in order to log in.
     */
    private com.dradera.oa.entity.BaseInfoBean baseInfo() {
        com.dradera.oa.entity.BaseInfoBean info = new com.dradera.oa.entity.BaseInfoBean();
        info.setApp_user_acc_address(server.oaAddress());
        return info;
    }
}
