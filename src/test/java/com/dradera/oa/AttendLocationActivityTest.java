package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dradera.oa.activity.AttendLocationActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: signing in and out on the attendance page. */
public class AttendLocationActivityTest extends OaTestSupport {

    /** Opens the page and waits for both records (sign-out is still open in these tests). */
    private AttendLocationActivity openPage() {
        AttendLocationActivity page = launch(AttendLocationActivity.class);
        advance(500);
        waitUntil(() -> page.findViewById(R.id.btn_sign_out).hasOnClickListeners());
        return page;
    }

    @Test
    public void signWithPlaceAndRemarkShowsOnReopening() {
        logInToMain();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AttendLocationActivity page = openPage();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date()), text(page, R.id.tv_date));
        assertEquals(View.VISIBLE, page.findViewById(R.id.et_remark_in).getVisibility());

        // no position known yet
        click(page, R.id.location_in);
        assertEquals("定位失败，请打开定位服务并授予位置权限", toast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(page, R.id.location_in);
        String place = text(page, R.id.location_in);
        assertTrue(place, place.contains("39.9"));

        type(page, R.id.et_remark_in, "外出拜访客户");
        click(page, R.id.btn_save_in);
        assertEquals("外出拜访客户", text(page, R.id.remark_in));
        assertEquals(View.GONE, page.findViewById(R.id.et_remark_in).getVisibility());
        click(page, R.id.btn_sign_in);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/SYSTEMFILES/mobile/saveQianDao.jsp")));
        assertTrue(text(page, R.id.time_sign_in).matches("\\d\\d:\\d\\d:\\d\\d"));

        AttendLocationActivity again = openPage();
        waitUntil(() -> again.findViewById(R.id.et_remark_in).getVisibility() == View.GONE);
        assertEquals(place, text(again, R.id.location_in));
        assertEquals("外出拜访客户", text(again, R.id.remark_in));
        assertTrue(text(again, R.id.time_sign_in).matches("\\d\\d:\\d\\d:\\d\\d"));
        // signing out is still to do
        assertEquals(View.VISIBLE, again.findViewById(R.id.et_remark_out).getVisibility());
    }
}
