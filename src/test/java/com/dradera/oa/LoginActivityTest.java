/*
 * Tests the login page: the privacy agreement on first start, the local checks on the form, and
 * where each kind of server answer leads. The helpers launch, type, click and submitLogin fill the
 * form and press login, and the fake server's accounts decide the outcome. A normal login opens
 * the main screen, closes the login page, stores the server address and binds the user for push.
 * Other accounts get an error, a forced password change or SMS verification.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.MainActivity;
import com.dradera.oa.activity.SmsVerifyActivity;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in. */
public class LoginActivityTest extends OaTestSupport {

    @Test
    public void agreedLoginOpensMainScreenAndBindsPush() {
        LoginActivity login = launch(LoginActivity.class);
        // first start: the agreement, read in a web view
        assertTrue(dialog().findViewById(R.id.web_view) instanceof WebView);
        dialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog().isShowing());

        click(login, R.id.cb_agree);
        type(login, R.id.et_company_name, COMPANY);
        type(login, R.id.et_account, "lisi");
        type(login, R.id.et_password, "Ls123456");
        click(login, R.id.btn_login);
        // On success, the login page starts the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("样例贸易协同办公", text(login, R.id.tv_company_name));
        // The server address found for the company is stored as the login domain for later
        // requests.
        assertEquals(server.oaAddress(), SharedPrefsUtil.getLoginInfo("domain"));

        // The push binding is sent on its own after login, so the test waits for the server to
        // record it.
        waitUntil(() -> server.pushBinding("lisi") != null);
        Map<String, String> binding = server.pushBinding("lisi");
        assertEquals("y", binding.get("user_islogin"));
        assertFalse(binding.get("user_id").isEmpty());

        // the agreement is not asked again
        ShadowDialog.reset();
        launch(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checksRunInOrderBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class);
        dialog().findViewById(R.id.btn_ok).performClick();
        click(login, R.id.btn_login);
        assertEquals("请阅读并同意《示例协同办公隐私政策》", toast());
        click(login, R.id.cb_agree);
        click(login, R.id.btn_login);
        assertEquals("公司名称不能为空", toast());
        type(login, R.id.et_company_name, COMPANY);
        click(login, R.id.btn_login);
        assertEquals("账号不能为空", toast());
        type(login, R.id.et_account, "lisi");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", toast());
        // Each check stops the login before any network call, so the server has seen nothing.
        assertTrue(server.requests().isEmpty());

        // a new company name clears account and password
        type(login, R.id.et_password, "Ls123456");
        // Changing the company clears the credentials typed for the previous one.
        type(login, R.id.et_company_name, SMS_COMPANY);
        assertEquals("", text(login, R.id.et_account));
        assertEquals("", text(login, R.id.et_password));
    }

    @Test
    public void serverAnswersDecideWhereLoginGoes() {
        // An unknown company name fails while its address is being looked up, with a data error
        // toast.
        submitLogin("没有这家公司", "lisi", "Ls123456");
        waitForToast("数据异常，请稍后重试");

        submitLogin(COMPANY, "lisi", "wrong");
        waitForToast("登录失败，请重试");

        submitLogin(COMPANY, "zhaoliu", "Zl123456");
        waitForToast("禁止登录，请联系管理员");

        // A weak password still gets through, but the user is sent to the server's change-password
        // page.
        submitLogin(SMS_COMPANY, "wangwu", "123456");
        Intent weak = started();
        assertEquals("密码强度较弱，请修改密码", toast());
        assertEquals(BaseWebViewActivity.class.getName(), weak.getComponent().getClassName());
        assertEquals(server.oaAddress() + "UpPassword/UpNew?username=wangwu", weak.getStringExtra("url"));

        LoginActivity login = submitLogin(SMS_COMPANY, "zhangsan", "Zs123456");
        Intent sms = started();
        assertEquals(SmsVerifyActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS page gets the account's phone number from the login reply.
        assertEquals("13800000001", sms.getStringExtra("phoneNum"));
        // The login page stays open behind SMS verification, and nothing else is started.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
