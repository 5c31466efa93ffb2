/*
 * Runs components that no screen reaches yet, each the way a caller would. The first test hosts
 * MineFragment on a bare FragmentActivity after a login: it shows the user's profile, offers a new
 * version, and rejects the downloaded APK with a toast. The second renders the three list
 * adapters. The third checks that DownloadUtils enqueues one DownloadManager request and reports
 * only its own finished id, and that DownloadObserver turns a progress query into a percentage.
 * The last walks Combinations through every choice. The @Config shadow applies to every test in
 * the class, so each DownloadManager.query in it answers with the same fixed row.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.dradera.oa.adapter.MenuAdapter;
import com.dradera.oa.adapter.SubMenuListAdapter;
import com.dradera.oa.adapter.SystemSetAdapter;
import com.dradera.oa.entity.MainFunctionBean;
import com.dradera.oa.fragment.MineFragment;
import com.dradera.oa.util.Combinations;
import com.dradera.oa.util.DownloadObserver;
import com.dradera.oa.util.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.LongStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** Parts that no screen uses yet, each run as a caller would use it. */
@Config(shadows = UnusedPartsTest.ProgressDownloadManager.class)
public class UnusedPartsTest extends OaTestSupport {

    /** Robolectric's DownloadManager cursor has no getFloat: answer queries with a MatrixCursor. */
    @Implements(DownloadManager.class)
    public static class ProgressDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS});
            // Every query gets one running row of 250 out of 1000 bytes. The observer test below
            // expects 25f from it, which is 250 / 1000 × 100.
            cursor.addRow(new Object[]{250, 1000, DownloadManager.STATUS_RUNNING});
            return cursor;
        }
    }

    @Test
    public void mineFragmentShowsTheUserAndRefusesAForeignApk() {
        // Storage permission is granted before anything starts. In UpdateTest, OK in an update
        // window without this permission first opens an explanation dialog instead of downloading.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        submitLogin(COMPANY, "lisi", "Ls123456");
        started();
        FragmentActivity host = launch(FragmentActivity.class);
        MineFragment mine = MineFragment.newInstance();
        // commitNow runs the transaction at once, so getView below already returns the created
        // view; a plain commit() would leave it null at this point.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View page = mine.getView();
        // The profile fills in after the view exists, so the test waits on the name before it
        // reads the other fields.
        waitUntil(() -> "李四".equals(text(page, R.id.txt_userName)));
        assertEquals("财务部", text(page, R.id.txt_department));
        // the reply has no remark for this user
        assertEquals("", text(page, R.id.txt_remarkMessage));
        assertEquals("样例贸易协同办公", text(page, R.id.txt_oa_systemName));
        assertEquals("V10", text(page, R.id.tv_system_version));
        // The new-version row shows only once the version check has answered, so the test waits
        // for it before pressing download.
        waitUntil(() -> page.findViewById(R.id.ll_new_version).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btn_download).performClick();
        PopupWindow update = shadowOf(app()).getLatestPopupWindow();
        assertTrue(update.isShowing());
        update.getContentView().findViewById(R.id.btn_ok).performClick();
        // the download is not this app signed by its own key
        waitForToast("下载失败，请重试");
        // After the failure toast, the update window closes by itself.
        waitUntil(() -> !update.isShowing());
    }

    @Test
    public void menuAdaptersShowTheirEntries() {
        // fastjson maps the nested submenuList array onto the bean's submenu list, in order, so
        // index 1 is 通知公告.
        MainFunctionBean group = JSON.parseObject(
                "{\"menuname\":\"日常办公\",\"submenuList\":[{\"submenuname\":\"考勤打卡\"},{\"submenuname\":\"通知公告\"}]}",
                MainFunctionBean.class);
        ListView parent = new ListView(app());
        assertEquals("通知公告", text(new MenuAdapter(group.getSubmenuList()).getView(1, null, parent), R.id.tv_menu));

        SubMenuListAdapter icons = new SubMenuListAdapter(group.getSubmenuList());
        // With item 1 selected, only that row's image_white is VISIBLE; the others are INVISIBLE,
        // not GONE, so rows keep their layout.
        icons.setSelectItem(1);
        assertEquals(View.INVISIBLE, icons.getView(0, null, parent).findViewById(R.id.image_white).getVisibility());
        View selected = icons.getView(1, null, parent);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.image_white).getVisibility());
        assertEquals("通知公告", text(selected, R.id.text_icon));

        SystemSetAdapter settings = new SystemSetAdapter(app(), new String[]{"关于系统", "清除缓存"});
        TextView about = settings.getView(0, null, parent).findViewById(R.id.txt_set);
        TextView cache = settings.getView(1, null, parent).findViewById(R.id.txt_set);
        // getTextSize is in pixels, so 30 sp is 30 × scaledDensity (30 px at a scale of 1). Only
        // the first entry gets this size; the next line checks that the second differs.
        assertEquals(30 * app().getResources().getDisplayMetrics().scaledDensity, about.getTextSize(), 0.01);
        assertNotEquals(about.getTextSize(), cache.getTextSize(), 0.01);
    }

    @Test
    public void downloadUtilsAndObserverReportTheirDownload() {
        Activity host = launch(FragmentActivity.class);
        List<Uri> finished = new ArrayList<>();
        DownloadUtils.builder().setContext(host).setUrl(server.oaAddress() + "download/dradera-oa.apk")
                .setFileName("oa.apk").setListener(finished::add).download();
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        // The shadow does not tell which id the request got, so ids 0 to 99 are scanned for the
        // first one that holds a request.
        long id = LongStream.range(0, 100).filter(i -> shadow.getRequest(i) != null).findFirst().getAsLong();
        assertEquals(Uri.parse(server.oaAddress() + "download/dradera-oa.apk"), shadowOf(shadow.getRequest(id)).getUri());
        // The file lands under external storage in DraderaOA/download, named by setFileName.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DraderaOA/download/oa.apk")),
                shadowOf(shadow.getRequest(id)).getDestination());

        // another download finishing is not ours
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // A condition that is already true gives the broadcast a turn on the main looper, so the
        // empty check below sees whether the listener was really skipped.
        waitUntil(() -> true);
        assertTrue(finished.isEmpty());
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A broadcast with the request's own id calls the listener exactly once.
        waitUntil(() -> finished.size() == 1);

        List<Object> progress = new ArrayList<>();
        // The handler runs on the main looper and keeps each message's obj, which is where the
        // observer puts its progress value.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.obj);
            }
        };
        // onChange queries DownloadManager for this id and gets the shadow's row, so exactly one
        // message with 25f is expected.
        new DownloadObserver(handler, id).onChange(false);
        waitUntil(() -> true);
        assertEquals(Arrays.asList(25f), progress);
    }

    @Test
    public void combinationsRunThroughEveryChoice() {
        // Two lists of 2 and 3 give 2 × 3 = 6 results. The first list changes slowest: a1, a2, a3,
        // then b1, b2, b3.
        Combinations combinations = new Combinations(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("1", "2", "3")));
        List<String> seen = new ArrayList<>();
        while (combinations.hasNext()) {
            seen.add(String.join("", combinations.next()));
        }
        assertEquals(Arrays.asList("a1", "a2", "a3", "b1", "b2", "b3"), seen);
        // Once every result has been returned, hasNext stays false.
        assertFalse(combinations.hasNext());
    }
}
