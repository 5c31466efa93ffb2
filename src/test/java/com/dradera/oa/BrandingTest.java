/*
 * Checks that the pictures named in the company's base info are downloaded at login and then used
 * by later login and splash pages. Logging in records the background and logo URLs and downloads
 * both files to the paths that FileUtils defines. A login page opened afterwards, with storage
 * permission, draws the downloaded background and a rounded logo. The splash shows bitmaps for
 * both.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.LogoActivity;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.SharedPrefsUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.junit.Test;

/** The company's pictures on the login page and the splash. */
public class BrandingTest extends OaTestSupport {

    @Test
    public void picturesFromBaseInfoShowOnLoginAndSplash() {
        submitLogin(COMPANY, "lisi", "Ls123456");
        started();
        // The download URLs are built from the OA server address plus the image paths from base
        // info.
        assertEquals(server.oaAddress() + "images/login_bg.png", SharedPrefsUtil.getDownloadUrl("bg_url"));
        assertEquals(server.oaAddress() + "images/logo.png", SharedPrefsUtil.getDownloadUrl("logo_url"));
        // Later pages read the files from disk, so both downloads must finish first.
        waitUntil(() -> new File(FileUtils.LOGO_PATH).exists() && new File(FileUtils.BG_PATH).exists());

        // a login page opened later, storage allowed, shows the downloaded files, not the built-in logo
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = launch(LoginActivity.class);
        // The first pixel of the background must match the downloaded image, which shows the
        // bitmap came from the file and not from a built-in resource.
        assertEquals(0xFFFFF3C4, ((BitmapDrawable) login.findViewById(R.id.kl_login).getBackground()).getBitmap().getPixel(0, 0));
        // The logo is loaded by the image loader, which applies its rounded displayer, so the
        // drawable's type shows the downloaded logo is in place.
        waitUntil(() -> ((ImageView) login.findViewById(R.id.iv_icon)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        LogoActivity splash = launch(LogoActivity.class);
        assertTrue(splash.findViewById(R.id.ll_navigation).getBackground() instanceof BitmapDrawable);
        assertTrue(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable);
    }
}
