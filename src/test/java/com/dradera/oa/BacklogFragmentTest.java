/*
 * Checks the to-do tab on the main screen: category counts and badges, where each category, quick
 * entry and the start-process item leads, the refresh requests, and what happens when the counts
 * can't be loaded. Category and quick-entry pages get a direct-login URL with the user name and
 * the MD5 of the password, plus a direct path. The start-process item is the exception and opens a
 * plain server path. The last part switches the stored address to the test's offline one and
 * checks that a failed refresh shows a toast and leaves the tab's loading window closed.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradera.oa.activity.BacklogActivity;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.entity.BacklogCategoryBean;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.fragment.BacklogFragment;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.SharedPrefsUtil;

import org.junit.Test;

/** The to-do tab. */
public class BacklogFragmentTest extends OaTestSupport {

    /**
     * Reads the open count that the grid's adapter holds for one category.
     */
    private static int count(GridView grid, int position) {
        return ((BacklogCategoryBean) grid.getAdapter().getItem(position)).getCount();
    }

    @Test
    public void categoriesWithCountsOpenTheirPages() {
        Activity main = logInToMain();
        advance(500);
        GridView grid = main.findViewById(R.id.gv_todo_task);
        // Waits for the server's counts and not just for the adapter; position 0 must have 1 and
        // position 2 must have 2.
        waitUntil(() -> grid.getAdapter() != null && count(grid, 0) == 1 && count(grid, 2) == 2);
        assertEquals(10, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("通知公告", text(first, R.id.tv_name));
        assertEquals("1", text(first, R.id.tv_count));
        // nothing open: no badge
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_count).getVisibility());

        // The same direct-login prefix is expected for the category page and for the quick entry.
        String login = server.oaAddress() + "mobile/directLogin?username=lisi&androidtype=y&password=" + MD5Util.toMD5("Ls123456");
        grid.performItemClick(null, 0, 0);
        BacklogActivity category = (BacklogActivity) follow();
        assertEquals("通知公告", text(category, R.id.tv_title));
        assertEquals(login + "&direct=Notice/list?username=lisi",
                shadowOf((WebView) category.findViewById(R.id.webview)).getLastLoadedUrl());

        RecyclerView quick = main.findViewById(R.id.recycler_view);
        // A view holder is created and bound by hand for position 1, so the test does not depend
        // on the recycler's layout pass.
        RecyclerView.ViewHolder entry = quick.getAdapter().createViewHolder(quick, 0);
        quick.getAdapter().bindViewHolder(entry, 1);
        assertEquals("日程安排", text(entry.itemView, R.id.tv_backlog));
        entry.itemView.performClick();
        assertEquals(login + "&direct=BasisFun/Lister?username=lisi", started().getStringExtra("url"));

        click(main, R.id.ll_start_process);
        Intent process = started();
        assertEquals("启动流程", process.getStringExtra("title"));
        assertEquals(server.oaAddress() + "FlowWork/pro_start_list", process.getStringExtra("url"));

        // Requests are counted before the refresh, so only the ones the refresh sends are checked
        // below.
        int asked = server.requests().size();
        click(main, R.id.btn_refresh);
        waitUntil(() -> server.requests().size() >= asked + 4);
        // A refresh sends four requests, all to the same count endpoint.
        assertTrue(server.requests().subList(asked, asked + 4).stream().allMatch(r -> r.equals("/mobile/android_dbsy_mount")));
        repliesIn();

        // counts that can't be had: the loading window closes, with a toast
        SharedPrefsUtil.recordLoginInfo("", "lisi", "Ls123456", CommonUtil.getDate(), false, false);
        BaseInfoBean offline = new BaseInfoBean();
        offline.setApp_user_acc_address("http://127.0.0.1:9/");
        SharedPrefsUtil.recordBaseInfo(offline);
        leaveAndReturn(main);
        advance(500);
        repliesIn();
        click(main, R.id.btn_refresh);
        waitForToast("网络异常，请检查网络后重试:0x008");
        repliesIn();
        // The tab is found among the main screen's fragments to read its loading window directly.
        BacklogFragment tab = (BacklogFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof BacklogFragment).findFirst().get();
        assertFalse(tab.loadingDialog.isShowing());
    }
}
