/*
 * Drives the main screen's voice assistant by typing words into its recognizer dialog. Tab phrases
 * must switch the ViewPager and speak a confirmation. Function names must open the matching page
 * with a directLogin URL, after about a second. A to-do category opens its list. Unknown words get
 * a spoken refusal and empty words a toast. Without the microphone permission, an explanation
 * dialog comes first. What the assistant says is read back from the log under tag
 * SpeechSynthesizer.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dradera.oa.activity.AttendLocationActivity;
import com.dradera.oa.util.MD5Util;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The voice assistant. */
public class VoiceAssistantTest extends OaTestSupport {

    /**
     * The voice button opens a dialog whose EditText is tagged "words" and whose OK button is
     * tagged "ok". Waiting on a true condition afterwards lets the main looper handle the result.
     */
    private void say(Activity main, String words) {
        click(main, R.id.btn_voice);
        View recognizer = dialog().getWindow().getDecorView();
        ((EditText) recognizer.findViewWithTag("words")).setText(words);
        recognizer.findViewWithTag("ok").performClick();
        waitUntil(() -> true);
    }

    /** The last sentence the assistant spoke (the synthesizer stand-in logs it). */
    private static String spoken() {
        List<ShadowLog.LogItem> said = ShadowLog.getLogsForTag("SpeechSynthesizer");
        // Gives null if nothing has been spoken yet; otherwise the newest entry, which is last in
        // the list.
        return said.isEmpty() ? null : said.get(said.size() - 1).msg;
    }

    @Test
    public void spokenWordsSwitchTabsAndOpenPages() {
        // All three permissions are granted, so the voice button goes straight to the recognizer
        // instead of the explanation dialog shown in the second test.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = logInToMain();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Each row is the phrase, the expected page index and the spoken confirmation. The order
        // 1, 2, 3, 0 makes every phrase change the page, so a phrase that does nothing would fail.
        String[][] tabs = {
                {"打开通讯录", "1", "已为您切换到通讯录选项卡"},
                {"第3个选项卡", "2", "已为您切换到主功能选项卡"},
                {"我的选项卡", "3", "已为您切换到我的选项卡"},
                {"待办项", "0", "已为您切换到待办项选项卡"},
        };
        for (String[] tab : tabs) {
            say(main, tab[0]);
            // The phrase is the assertion message, so a failure names the row that broke.
            assertEquals(tab[0], Integer.parseInt(tab[1]), pager.getCurrentItem());
            assertEquals(tab[2], spoken());
        }

        say(main, "我要写邮件");
        // The page is opened only after a delay, so the clock is moved on by 1000 ms before the
        // started intent is read.
        advance(1000);
        Intent mail = started();
        assertEquals("写邮件", mail.getStringExtra("title"));
        // The expected URL is built from the server address, the user name and the MD5 of the
        // password. Each function then appends its own direct target.
        String login = server.oaAddress() + "mobile/directLogin?username=lisi&androidtype=y&password=" + MD5Util.toMD5("Ls123456");
        assertEquals(login + "&direct=email/Send?username=lisi", mail.getStringExtra("url"));
        assertEquals("已为您打开写邮件", spoken());

        // a main-function item by its name
        say(main, "打开请假申请");
        // The leave item lives on the main-function tab, so the pager moves to index 2 before the
        // page opens.
        assertEquals(2, pager.getCurrentItem());
        advance(1000);
        Intent leave = started();
        assertEquals("请假申请", leave.getStringExtra("title"));
        assertEquals(login + "&direct=FlowWork/leave_apply", leave.getStringExtra("url"));

        // a to-do category by its name
        say(main, "通知公告");
        advance(1000);
        assertEquals("通知公告", text(follow(), R.id.tv_title));
        assertEquals("已为您打开通知公告", spoken());

        say(main, "打开考勤打卡");
        advance(1000);
        assertEquals(AttendLocationActivity.class.getName(), started().getComponent().getClassName());

        say(main, "明天天气怎么样");
        assertEquals("系统查询不到该功能", spoken());
        // Empty words give a toast and no spoken reply.
        say(main, "");
        waitForToast("您好像没有说话哦");
    }

    @Test
    public void microphonePermissionIsExplainedFirst() {
        Activity main = logInToMain();
        click(main, R.id.btn_voice);
        Dialog prompt = dialog();
        assertTrue(text(prompt.getWindow().getDecorView(), R.id.tv_msg).contains("录音权限"));
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!prompt.isShowing());
    }
}
