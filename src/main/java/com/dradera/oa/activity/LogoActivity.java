/*
 * A splash screen shows the cached company logo and background, then after 2.5 seconds decides
 * where to go next. userLogin logs in again silently with the stored credentials when
 * remember-password is on and the last login is recent, or remember-forever is set. Otherwise it
 * routes on the saved login status, or sends the user back to the login screen. onDestroy cancels
 * the pending run.
 */
package com.dradera.oa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradera.oa.R;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class LogoActivity extends BaseActivity {
    /**
     * Read once in onCreate and used when the delayed userLogin runs.
     */
    private static String lastLoginDate;
    private static boolean isCheckRemember;
    private final Handler loginHandler = new Handler();
    /**
     * Kept as one instance so that removeCallbacks in onDestroy matches the posted runnable.
     */
    private final Runnable runnable = this::userLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        isCheckRemember = SharedPrefsUtil.getLoginBooleanInfo("isRememberPsw");
        lastLoginDate = SharedPrefsUtil.getLoginInfo("loginTime");
        LinearLayout main = findViewById(R.id.ll_navigation);
        ImageView logo = findViewById(R.id.imgLogo);
        // Cached pictures are shown only when a non-empty company name has been saved.
        if (!SharedPrefsUtil.getLoginInfo("companyName").equals("")) {
            File logoFile = new File(FileUtils.LOGO_PATH);
            if (logoFile.exists()) {

                logo.setImageBitmap(BitmapFactory.decodeFile(FileUtils.LOGO_PATH));
            }
        }
        if (!SharedPrefsUtil.getLoginInfo("companyName").equals("")) {
            File bgFile = new File(FileUtils.BG_PATH);
            if (bgFile.exists()) {
                Bitmap bgBit = BitmapFactory.decodeFile(FileUtils.BG_PATH);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bgBit);
                main.setBackground(bd);
            }
        }
        Animation logoanim = AnimationUtils.loadAnimation(this, R.anim.animation_logo);
        logoanim.setFillAfter(true);
        logoanim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logo.setAnimation(logoanim);
        // The animation and this 2500 ms delay run independently; the animation listener does
        // nothing.
        loginHandler.postDelayed(runnable, 2500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a splash left early opens nothing
        loginHandler.removeCallbacks(runnable);
    }

    private void userLogin() {
        // Continues when remember-forever is set or the last login is at most 7 days old;
        // otherwise the user must enter the password again.
        if (SharedPrefsUtil.getLoginBooleanInfo("isRememberForever") || !checkLastDate(lastLoginDate)) {
            // With remember-password on, the stored credentials from the base-class fields are
            // posted again. A reply containing success opens the main screen, and any other reply
            // or a network error returns to the login screen.
            if (isCheckRemember) {
                String mobileUUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String loginPath = domain + "mobile/MobileLogin";
                final Map<String, String> map = new HashMap<>();
                map.put("username", userName);
                map.put("password", psw);
                map.put("mobile_UUID", mobileUUID);
                map.put("mobile_customer", SharedPrefsUtil.getLoginInfo("inputCompanyName"));
                map.put("isapp", "y");
                map.put("type", "check");
                map.put("loginType", "chrome");
                map.put("login_enter", "login_client");
                map.put("androidtype", "y");
                OkHttpClientManager.postAsync(loginPath, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        hideLoadingDialog();
                        showToast("网络异常，请检查网络后重试:0x005");
                        gotoActivity(LoginActivity.class);
                        finish();
                    }

                    @Override
                    protected void onResponse(String response) {
                        String result = AES256Utils.decrypt(response.trim());
                        if (result.contains("success")) {
                            SharedPrefsUtil.recordLoginStatus(true);
                            Intent intent = new Intent(LogoActivity.this, MainActivity.class);
                            intent.putExtra("login", "");
                            startActivity(intent);
                        } else {
                            showToast("登录失败，请重新登录");
                            Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }, map);
            } else {
                // Without remember-password, the saved login status alone chooses between the main
                // screen and the login screen.
                if (SharedPrefsUtil.getLoginStatus()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("login", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }else {
            showToast("登录超过7天，请重新输入密码");
            gotoActivity(LoginActivity.class);
            finish();
        }
    }


    /**
     * Returns true when CommonUtil.DateDiff counts more than 7 days between the stored date and
     * today. For example, 8 counts as expired and 7 does not. An empty stored date is treated as
     * today, which gives 0 and false.
     */
    public boolean checkLastDate(String lastDate) {
        if (lastDate.equals("")) {
            lastDate = CommonUtil.getDate();
        }
        String date = CommonUtil.getDate();
        long diffNum = CommonUtil.DateDiff(lastDate, date, "d");
        return diffNum > 7;
    }

    /**
     * The base class's dialog callbacks do nothing on this screen.
     */
    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {

    }
}
