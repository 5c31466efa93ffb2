/*
 * Tests the "my" tab's web page: the URL it loads, the pull-to-refresh, the settings button, and
 * logging out through the page's JavaScript interface. The page is loaded with the user name and
 * the MD5 of the password. A refresh reloads the WebView and stops when the chrome client reports
 * full progress. The fragment is registered as the "android" script object, and its logout asks
 * for confirmation before clearing the login status.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.fragment.MyFragment;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.SharedPrefsUtil;

import java.lang.reflect.Field;

import org.junit.Test;

/** The "my" tab. */
public class MyFragmentTest extends OaTestSupport {

    @Test
    public void myPageLoadsRefreshesAndLogsOutFromItsScript() throws Exception {
        Activity main = logInToMain();
        click(main, R.id.ll_mine);
        WebView web = main.findViewById(R.id.webview);
        assertEquals(server.oaAddress() + "mobile/my?username=lisi&psw=" + MD5Util.toMD5("Ls123456"),
                shadowOf(web).getLastLoadedUrl());

        // pulled down: the page reloads and the spinner stops when it is done
        SwipeRefreshLayout refresh = main.findViewById(R.id.srl_refresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, as a real pull-down would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the check below shows that the page turned the spinner off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Full progress is what ends the refresh and hides the progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.pb_progress).getVisibility());

        click(main, R.id.btn_settings);
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

        // The object that WebView scripts call as "android" is the fragment itself, so calling
        // logout here acts as the page's script would.
        MyFragment page = (MyFragment) shadowOf(web).getJavascriptInterface("android");
        page.logout();
        // The prompt is shown through work queued by logout, so pending work has to run before it
        // is looked up.
        waitUntil(() -> true);
        PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
        assertEquals("您确定要退出登录吗?", text(prompt.getContentView(), R.id.tv_msg));
        prompt.getContentView().findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> !prompt.isShowing());
        // Cancelling leaves the user logged in.
        assertTrue(SharedPrefsUtil.getLoginStatus());

        page.logout();
        // A second logout shows the same popup again.
        waitUntil(prompt::isShowing);
        prompt.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(SharedPrefsUtil.getLoginStatus());
        assertTrue(main.isFinishing());
    }
}
