/*
 * Drives the attendance page through Robolectric against the test server, for one full sign-in and
 * sign-out and for requests that fail. Every test logs in first, then opens the page through
 * openPage, which returns only after both attendance records have loaded and the loading window
 * has been confirmed hidden. The first test moves the default time zone so the local hour is 14.
 * The field and the @After method put the zone back, so later tests run in the machine's own zone.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dradera.oa.activity.AttendLocationActivity;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.util.SharedPrefsUtil;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in and out on the attendance page. */
public class AttendLocationActivityTest extends OaTestSupport {

    /**
     * Holds the zone as it was when this instance was built, which is before any test body runs,
     * so restoreZone can always put back the original.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, later tests in the same JVM would keep the shifted zone and see other
        // dates and clock times.
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the page and waits for both records (sign-out is still open in these tests); they come
     * before the loading window's delayed show, which then stays away.
     */
    private AttendLocationActivity openPage() {
        AttendLocationActivity page = launch(AttendLocationActivity.class);
        // The sign-out button only gets its click listener once the records have arrived, so this
        // is the page's signal that loading is done.
        waitUntil(() -> page.findViewById(R.id.btn_sign_out).hasOnClickListeners());
        advance(500);
        // Checks that the loading window stayed hidden after its delay had passed.
        assertFalse(page.loadingDialog.isShowing());
        return page;
    }

    @Test
    public void signWithPlaceAndRemarkShowsOnReopening() {
        // afternoon here, where a 12-hour clock shows another hour
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        // The offset above is 14 minus the current UTC hour, so local time is 14 o'clock; for
        // example, at 03 UTC the offset is +11 and at 20 UTC it is -6.
        logInToMain();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AttendLocationActivity page = openPage();
        // The date is formatted in the shifted zone, so it must match the date the page shows in
        // that same zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date()), text(page, R.id.tv_date));
        assertEquals(View.VISIBLE, page.findViewById(R.id.et_remark_in).getVisibility());

        // no position known yet
        click(page, R.id.location_in);
        assertEquals("定位失败，请打开定位服务并授予位置权限", toast());

        // Enables GPS and gives it a last known fix, which is the only position the page can read
        // here.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(page, R.id.location_in);
        String place = text(page, R.id.location_in);
        // The place text is passed as the failure message so a mismatch shows what was displayed.
        assertTrue(place, place.contains("39.9"));

        type(page, R.id.et_remark_in, "外出拜访客户");
        click(page, R.id.btn_save_in);
        assertEquals("外出拜访客户", text(page, R.id.remark_in));
        // Saving moves the remark into its label and hides the editor.
        assertEquals(View.GONE, page.findViewById(R.id.et_remark_in).getVisibility());
        click(page, R.id.btn_sign_in);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A 24-hour, zero-padded format makes string order match time order; at 14 o'clock a
        // 12-hour clock would show 02 and fail the range check.
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Taken just before the confirmation, so the time shown must fall between this value and a
        // reading taken after the page shows it.
        String before = clock.format(new Date());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !text(page, R.id.time_sign_in).isEmpty());
        String shown = text(page, R.id.time_sign_in);
        assertTrue(shown, shown.compareTo(before) >= 0 && shown.compareTo(clock.format(new Date())) <= 0);
        // Waits until the sign-in has reached the server, so the records read when the page
        // reopens include it.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/SYSTEMFILES/mobile/saveQianDao.jsp")));
        // signing out with no remark
        click(page, R.id.btn_sign_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !text(page, R.id.time_sign_out).isEmpty());

        // A fresh page has to rebuild everything from the server's records, which proves both
        // signings were stored.
        AttendLocationActivity again = launch(AttendLocationActivity.class);
        waitUntil(() -> again.findViewById(R.id.et_remark_in).getVisibility() == View.GONE
                && again.findViewById(R.id.et_remark_out).getVisibility() == View.GONE);
        assertEquals(place, text(again, R.id.location_in));
        assertEquals("外出拜访客户", text(again, R.id.remark_in));
        assertTrue(text(again, R.id.time_sign_in).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The sign-out used the same last known fix, so its place equals the sign-in place.
        assertEquals(place, text(again, R.id.location_out));
        assertEquals("", text(again, R.id.remark_out));
    }

    @Test
    public void failedRequestsLeaveNoLoadingWindowNorSignTime() {
        logInToMain();
        // The address the test calls offline is set first, so the initial record requests fail.
        BaseInfoBean info = new BaseInfoBean();
        info.setApp_user_acc_address("http://127.0.0.1:9/");
        SharedPrefsUtil.recordBaseInfo(info);
        AttendLocationActivity offline = launch(AttendLocationActivity.class);
        repliesIn();
        advance(500);
        // Even when the record requests fail, the loading window must not be left open.
        assertFalse(offline.loadingDialog.isShowing());

        // the records come, then the server is gone when the user signs
        info.setApp_user_acc_address(server.oaAddress());
        SharedPrefsUtil.recordBaseInfo(info);
        AttendLocationActivity page = openPage();
        // The records loaded from the real server; switching back to the offline address
        // afterwards makes only the sign request fail.
        info.setApp_user_acc_address("http://127.0.0.1:9/");
        SharedPrefsUtil.recordBaseInfo(info);
        // The page is left and resumed after the switch, so the sign request goes to the offline
        // address.
        leaveAndReturn(page);
        repliesIn();
        click(page, R.id.btn_sign_in);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("签到失败，请重试");
        // A failed sign must not put a time on the page.
        assertEquals("", text(page, R.id.time_sign_in));
    }
}
