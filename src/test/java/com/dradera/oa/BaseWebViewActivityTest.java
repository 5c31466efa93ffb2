/*
 * Checks the shared in-app web page: it shows the title passed in the intent and loads the URL
 * passed with it, with JavaScript and DOM storage on. Links are loaded inside the same WebView
 * instead of being handed elsewhere. The progress bar follows the chrome client's progress
 * callbacks, and the back button closes the page.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dradera.oa.activity.BaseWebViewActivity;

import org.junit.Test;

/** The in-app web page. */
public class BaseWebViewActivityTest extends OaTestSupport {

    @Test
    public void pageShowsTitleLoadsUrlAndFollowsProgress() {
        String url = server.oaAddress() + "Notice/view?id=3";
        BaseWebViewActivity page = launch(BaseWebViewActivity.class,
                new Intent(app(), BaseWebViewActivity.class).putExtra("url", url).putExtra("title", "通知公告"));
        assertEquals("通知公告", text(page, R.id.tv_title));
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // a link stays in the page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.oaAddress() + "Notice/view?id=4"));

        View progress = page.findViewById(R.id.pb_progress);
        // The progress callbacks are called directly; any value below 100 shows the bar, and 100
        // hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        click(page, R.id.btn_back);
        assertTrue(page.isFinishing());
    }
}
