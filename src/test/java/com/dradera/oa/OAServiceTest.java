/*
 * Checks OAService, which broadcasts the launcher badge count and polls the to-do count endpoint.
 * The first test logs in and keeps the service start intent the main screen issued. It lets the
 * main screen's own requests settle, then deletes the picture files and clears the broadcasts, so
 * only the work of the separately built service is seen. The second test points the stored base
 * address at a path the server doesn't serve and checks that a second poll follows ten minutes
 * later.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.service.OAService;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The badge service. */
public class OAServiceTest extends OaTestSupport {

    /**
     * Collects every recorded broadcast with the launcher badge action, in sending order, as its
     * notificationNum extra; -1 marks a broadcast without that extra.
     */
    private static List<Integer> badges() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction()))
                .map(i -> i.getIntExtra("notificationNum", -1))
                .collect(Collectors.toList());
    }

    @Test
    public void badgesTheUnreadTotalAndFetchesMissingLoginPictures() {
        Activity main = logInToMain();
        // The service start intent that logging in produced, reused below to build the service as
        // Android would start it.
        Intent start = shadowOf(app()).getNextStartedService();
        // Moves the main looper's clock 500 ms so delayed main-thread work posted during login
        // gets to run.
        advance(500);
        // the to-do tab's ten counts and its unread total are in
        waitUntil(() -> server.requests().stream().filter("/mobile/android_dbsy_mount"::equals).count() == 11
                && new File(FileUtils.LOGO_PATH).exists() && new File(FileUtils.BG_PATH).exists());
        repliesIn();
        // With both pictures deleted and the broadcasts cleared, the waits below can only be met
        // by what the service itself does.
        new File(FileUtils.LOGO_PATH).delete();
        new File(FileUtils.BG_PATH).delete();
        shadowOf(app()).clearBroadcastIntents();

        // create() then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
        // start id 1.
        ServiceController<OAService> service = Robolectric.buildService(OAService.class, start).create().startCommand(0, 1);
        try {
            waitUntil(() -> badges().size() == 1);
            // The badge carries the unread total the server reports for lisi, which is 2.
            assertEquals(2, (int) badges().get(0));
            waitUntil(() -> new File(FileUtils.LOGO_PATH).exists() && new File(FileUtils.BG_PATH).exists());

            // the to-do tab's refresh passes its count on (action 2305)
            click(main, R.id.btn_refresh);
            waitUntil(() -> badges().size() == 2);

            // polled again within 10 min, in working hours or not
            advance(10 * 60_000);
            // At least three rather than exactly three, so an extra poll landing in the same
            // window doesn't fail the test.
            waitUntil(() -> badges().size() >= 3);
        } finally {
            // Destroyed in finally, so a failed wait doesn't leave a polling service running into
            // later steps.
            service.destroy();
        }
        // no more polls once the service is gone
        repliesIn();
        // The count is taken after repliesIn, so no reply still in flight is counted late; ten
        // more minutes must then add no broadcast.
        int polls = badges().size();
        advance(10 * 60_000);
        repliesIn();
        assertEquals(polls, badges().size());
    }

    @Test
    public void aFailedPollIsTriedAgain() {
        submitLogin(COMPANY, "lisi", "Ls123456");
        started();
        BaseInfoBean info = new BaseInfoBean();
        // Every poll under this base address hits a path the server doesn't serve, so it fails;
        // polls() counts those hits.
        info.setApp_user_acc_address(server.oaAddress() + "mobile/gone/");
        SharedPrefsUtil.recordBaseInfo(info);
        // Built with create() only, so the wait below expects the first poll without any
        // onStartCommand.
        ServiceController<OAService> service = Robolectric.buildService(OAService.class).create();
        try {
            waitUntil(() -> polls(this) == 1);
            repliesIn();
            advance(10 * 60_000);
            waitUntil(() -> polls(this) == 2);
        } finally {
            service.destroy();
        }
    }

    /**
     * Static, so it takes the test to reach its instance server; it counts requests to the to-do
     * path under the unserved base.
     */
    private static long polls(OaTestSupport test) {
        return test.server.requests().stream().filter("/mobile/gone/mobile/android_dbsy_mount"::equals).count();
    }
}
