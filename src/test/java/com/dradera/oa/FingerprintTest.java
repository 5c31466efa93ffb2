/*
 * Tests fingerprint unlock through Robolectric's shadow of FingerprintManager. Turning the switch
 * on in settings starts an authentication, and only a success stores the setting. With the setting
 * stored, the main screen starts masked and stays masked until a retried check succeeds. Without a
 * reader, or with no fingerprints enrolled, the switch is disabled and the setting stays off.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.dradera.oa.activity.MainActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Fingerprint unlock. */
public class FingerprintTest extends OaTestSupport {

    /**
     * Extracts the shadow of the app's fingerprint service on each call, so the tests can set
     * hardware state and decide how authentication ends.
     */
    private static ShadowFingerprintManager reader() {
        return Shadow.extract(app().getSystemService(FingerprintManager.class));
    }

    @Test
    public void unlockSwitchedOnInSettingsMasksTheMainScreen() throws Exception {
        logInToMain();
        reader().setIsHardwareDetected(true);
        // One enrolled fingerprint is needed, or the switch is refused as in the second test.
        reader().setDefaultFingerprints(1);
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ibtn_fingerprint);
        reader().authenticationSucceeds();
        waitForToast("验证成功");
        assertTrue(SharedPrefsUtil.getFingerprintState());
        assertEquals(R.drawable.icon_switch_on_,
                shadowOf(settings.findViewById(R.id.ibtn_fingerprint).getBackground()).getCreatedFromResId());

        MainActivity main = launch(MainActivity.class);
        View mask = main.findViewById(R.id.fl_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The 1.3 s sleep covers the 1 s delay with some margin before the failure is reported.
        Thread.sleep(1300); // the check starts a second after the screen opens
        // The condition is always true, so this call matters only for whatever queued work
        // waitUntil runs before checking.
        waitUntil(() -> true);
        reader().authenticationFails();
        waitUntil(() -> true);
        // A failed check must leave the main screen covered.
        assertEquals(View.VISIBLE, mask.getVisibility());

        // Retrying starts a new check, and its success is what removes the mask.
        click(main, R.id.btn_refingerprint);
        reader().authenticationSucceeds();
        waitUntil(() -> mask.getVisibility() == View.GONE);

        click(main, R.id.btn_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noReaderOrNoFingerprintSwitchesUnlockOff() {
        logInToMain();
        reader().setIsHardwareDetected(false);
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ibtn_fingerprint);
        waitForToast("无指纹硬件或者指纹硬件不可用");
        assertFalse(settings.findViewById(R.id.ibtn_fingerprint).isEnabled());

        // This test never enrolls a fingerprint, so a detected reader still has none, which brings
        // up the second refusal.
        reader().setIsHardwareDetected(true);
        SettingActivity again = launch(SettingActivity.class);
        click(again, R.id.ibtn_fingerprint);
        waitForToast("未添加指纹，请到系统设置添加指纹后再进行操作");
        assertFalse(again.findViewById(R.id.ibtn_fingerprint).isEnabled());
        assertFalse(SharedPrefsUtil.getFingerprintState());
    }
}
