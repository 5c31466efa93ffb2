/*
 * Checks the update offer that a login to the main screen brings up. With storage permission, OK
 * downloads the APK from the test server into external storage and starts an ACTION_VIEW intent
 * for the installer through the app's FileProvider. Without permission, OK first opens an
 * explanation dialog. Cancelling that dialog leaves the window and its buttons in place. The
 * window's own cancel then closes it and restores the main screen's alpha to 1.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;

import org.junit.Test;

/** The app update offered on the main screen. */
public class UpdateTest extends OaTestSupport {

    /**
     * Other popup windows can be the latest one, so the check waits for a showing popup whose
     * content has cpb_percent, which only the update window holds.
     */
    private PopupWindow updateWindow() {
        waitUntil(() -> {
            PopupWindow latest = shadowOf(app()).getLatestPopupWindow();
            return latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.cpb_percent) != null;
        });
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        logInToMain();
        PopupWindow update = updateWindow();
        View window = update.getContentView();
        assertEquals("软件有新版本，请升级", text(window, R.id.tv_update_msg));

        window.findViewById(R.id.btn_ok).performClick();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI uses the FileProvider authority com.dradera.oa.FileProvider and a root named
        // apk, followed by the file's path under external storage checked just below.
        assertEquals("content://com.dradera.oa.FileProvider/apk/DraderaOA/apk/dradera-oa.apk", install.getData().toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "DraderaOA/apk/dradera-oa.apk");
        // A size over 20000 bytes shows the real file was written, not an empty or error body.
        assertTrue(apk.length() > 20000);
        waitUntil(() -> !update.isShowing());
    }

    @Test
    public void storagePermissionIsExplainedFirstAndCancelCloses() {
        Activity main = logInToMain();
        PopupWindow update = updateWindow();
        update.getContentView().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> true);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_msg).contains("读写与存储权限"));
        dialog().findViewById(R.id.btn_cancel).performClick();
        // no download started: the window keeps its buttons
        assertEquals(View.VISIBLE, update.getContentView().findViewById(R.id.ll_buttons).getVisibility());

        update.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(update.isShowing());
        // the main screen is no longer dimmed
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0f);
        // No activity was started, so no installer intent was sent.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
