/*
 * Covers the SMS step for SMS_COMPANY. The code button fetches a code, then stays disabled and
 * counts down in seconds until 60 seconds have passed. A wrong code is rejected with a toast, and
 * the right one opens MainActivity while finishing both the SMS and login screens. Opening
 * MainActivity directly before verification finishes it and returns to LoginActivity.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.MainActivity;
import com.dradera.oa.activity.SmsVerifyActivity;

import org.junit.Test;

/** The SMS code after login. */
public class SmsVerifyActivityTest extends OaTestSupport {

    @Test
    public void rightCodeOpensMainScreenAndClosesLogin() {
        LoginActivity login = submitLogin(SMS_COMPANY, "zhangsan", "Zs123456");
        SmsVerifyActivity sms = (SmsVerifyActivity) follow();
        // The phone field arrives already filled for this user.
        assertEquals("13800000001", text(sms, R.id.et_phone));

        click(sms, R.id.btn_get_code);
        waitForToast("获取成功");
        // The code the server generated for zhangsan is read back from it.
        String code = server.smsCode("zhangsan");
        Button getCode = sms.findViewById(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith(" s"));
        // After 60 s of looper time the countdown has run out and the button is enabled again.
        advance(60_000);
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取验证码", getCode.getText().toString());

        // Always differs from the real code: 111111 when the real one is 000000, otherwise 000000.
        type(sms, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.btn_verify);
        waitForToast("验证码已失效或不正确，请重新输入");

        type(sms, R.id.et_code, code);
        click(sms, R.id.btn_verify);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(sms.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unverifiedUserIsLoggedOutOfMainScreen() {
        submitLogin(SMS_COMPANY, "zhangsan", "Zs123456");
        // The SMS screen opens but is left unverified.
        follow();
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
