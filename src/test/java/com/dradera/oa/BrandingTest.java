package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.LogoActivity;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.SharedPrefsUtil;

import java.io.File;

import org.junit.Test;

/** Job 18: the company's pictures on the login page and the splash. */
public class BrandingTest extends OaTestSupport {

    @Test
    public void picturesFromBaseInfoShowOnLoginAndSplash() {
        LoginActivity login = submitLogin(COMPANY, "lisi", "Ls123456");
        started();
        assertEquals(server.oaAddress() + "images/login_bg.png", SharedPrefsUtil.getDownloadUrl("bg_url"));
        assertEquals(server.oaAddress() + "images/logo.png", SharedPrefsUtil.getDownloadUrl("logo_url"));
        waitUntil(() -> new File(FileUtils.LOGO_PATH).exists() && new File(FileUtils.BG_PATH).exists());
        waitUntil(() -> login.findViewById(R.id.kl_login).getBackground() instanceof BitmapDrawable);

        LogoActivity splash = launch(LogoActivity.class);
        assertTrue(splash.findViewById(R.id.ll_navigation).getBackground() instanceof BitmapDrawable);
        assertTrue(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable);
    }
}
