/*
 * Checks the to-do tab's scan flow end to end. The tab starts CaptureActivity for a result; the
 * test types text into the scanner's tagged field, taps its OK view and hands the scanner's result
 * back to the main screen. Links on the OA server get the user's MD5-hashed name added as a
 * username parameter, links to other hosts open unchanged, plain text is shown in a popup and
 * empty text opens nothing. Without camera permission, tapping scan first shows an explanation
 * dialog.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.acker.simplezxing.activity.CaptureActivity;
import com.dradera.oa.util.MD5Util;

import org.junit.Test;

/** Scanning a QR code from the to-do tab. */
public class ScanTest extends OaTestSupport {

    /** Opens the scanner from the to-do tab, "scans" the text and hands the result back. */
    private void scan(Activity main, String text) {
        click(main, R.id.ll_scan);
        Intent request = started();
        // The scanner must have been started for a result with this request code.
        assertEquals(0xF0F0, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Opened with the very intent the tab sent, so its extras reach the scanner.
        CaptureActivity scanner = launch(CaptureActivity.class, request);
        ((EditText) scanner.getWindow().getDecorView().findViewWithTag("scan_text")).setText(text);
        scanner.getWindow().getDecorView().findViewWithTag("scan_ok").performClick();
        // Delivers the scanner's result code and data to the main screen against the original
        // request, as returning from the scanner would.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitUntil(() -> true);
    }

    @Test
    public void linksOpenWithTheUserAndTextIsShown() {
        // Granted before login, so tapping scan opens the scanner instead of the explanation
        // dialog the next test expects.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = logInToMain();

        scan(main, server.oaAddress() + "meeting/checkin?id=5");
        Intent page = started();
        assertEquals("扫描结果", page.getStringExtra("title"));
        // When the link already has a query, username is joined with &; without one, as in the
        // next scan, it is joined with ?.
        assertEquals(server.oaAddress() + "meeting/checkin?id=5&username=" + MD5Util.toMD5("lisi"), page.getStringExtra("url"));
        scan(main, server.oaAddress() + "meeting/checkin");
        assertEquals(server.oaAddress() + "meeting/checkin?username=" + MD5Util.toMD5("lisi"), started().getStringExtra("url"));
        // another host is not told who scanned
        scan(main, "http://127.0.0.1/meeting/checkin?id=5");
        assertEquals("http://127.0.0.1/meeting/checkin?id=5", started().getStringExtra("url"));

        scan(main, "会议室A-201");
        PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        assertEquals("扫描结果", text(prompt.getContentView(), R.id.tv_title));
        assertEquals("会议室A-201", text(prompt.getContentView(), R.id.tv_msg));

        // nothing scanned: nothing opens
        scan(main, "");
        // Every earlier scan that opened a page had it consumed by started(), so a null here means
        // the empty scan started nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void cameraPermissionIsExplainedFirst() {
        Activity main = logInToMain();
        click(main, R.id.ll_scan);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_msg).contains("照相机调用权限"));
    }
}
