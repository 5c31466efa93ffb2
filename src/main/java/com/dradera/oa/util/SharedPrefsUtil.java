/*
 * Persists small app settings and login data in Android SharedPreferences. Each setting lives in
 * its own private preferences file named by one of the constants below, and the key inside that
 * file is a separate literal. Every method opens the file through MyApplication.getContext(), so
 * each record/get pair must use the same file and the same key. Writes use apply(), which updates
 * the in-memory copy at once and saves to disk in the background. A get right after a record
 * therefore already sees the new value.
 */
package com.dradera.oa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradera.oa.MyApplication;
import com.dradera.oa.entity.BaseInfoBean;

public class SharedPrefsUtil {
    /**
     * Each constant names a preferences file, not a key. The key "state" is used in three files
     * with int, boolean and String values, and these don't clash because the files differ.
     */
    private static final String VERIFY_SMS_CODE = "verify_sms_code";
    private static final String THEME = "theme";
    private static final String FINGERPRINT_STATE = "fingerprint_state";
    private static final String LOCATION_DATE = "location_date";
    private static final String IS_LOGOUT = "is_logout";
    /**
     * This file is shared by six methods: credentials come from recordLoginInfo and server details
     * from recordBaseInfo, and clearLoginInfo wipes both sets.
     */
    private static final String LOGIN_INFO = "login_info";
    private static final String IS_LOGIN = "is_login";
    private static final String IS_SHOW_NAVIGATION = "is_show_navigation";
    private static final String DOWNLOAD_URL = "download_url";
    private static final String USER_INTRANET = "user_intranet";
    private static final String MSG_INFO = "msg_info";
    private static final String IS_SHOWED = "is_showed";
    private static final String PUSH_STATE = "push_state";

    public static void recordSmsState(int state) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(VERIFY_SMS_CODE, Context.MODE_PRIVATE).edit();
        edit.putInt("state", state);
        edit.apply();
    }

    public static int getSmsState() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(VERIFY_SMS_CODE, Context.MODE_PRIVATE);
        // Returns 0 until recordSmsState has run at least once.
        return sharedUtil.getInt("state", 0);
    }

    public static void recordTheme(int theme) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(THEME, Context.MODE_PRIVATE).edit();
        edit.putInt("theme", theme);
        edit.apply();
    }

    public static int getTheme() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(THEME, Context.MODE_PRIVATE);
        return sharedUtil.getInt("theme", 0);
    }

    public static void recordFingerprintState(boolean state) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(FINGERPRINT_STATE, Context.MODE_PRIVATE).edit();
        edit.putBoolean("state", state);
        edit.apply();
    }

    public static boolean getFingerprintState() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(FINGERPRINT_STATE, Context.MODE_PRIVATE);
        // Returns false until a state has been recorded.
        return sharedUtil.getBoolean("state", false);
    }

    public static void recordLocationDate(String date) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(LOCATION_DATE, Context.MODE_PRIVATE).edit();
        edit.putString("date", date);
        edit.apply();
    }

    public static String getLocationDate() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(LOCATION_DATE, Context.MODE_PRIVATE);
        // The default here is null, unlike the other string getters, which return "", so callers
        // must check for null before using the date.
        return sharedUtil.getString("date", null);
    }

    public static void recordStatus(boolean isLogout) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(IS_LOGOUT, Context.MODE_PRIVATE).edit();
        edit.putBoolean("is_logout", isLogout);
        edit.apply();
    }

    public static boolean getStatus() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(IS_LOGOUT, Context.MODE_PRIVATE);
        // Returns false when nothing has been recorded, so a fresh install reads as not logged
        // out.
        return sharedUtil.getBoolean("is_logout", false);
    }

    /**
     * All six entries go into one editor and are committed together by the single apply(), so
     * readers never see only part of this update.
     */
    public static void recordLoginInfo(String inputCompanyName, String userName, String pwd, String loginTime, boolean isRememberPwd, boolean isRememberForever) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit();
        edit.putString("inputCompanyName", inputCompanyName);
        edit.putString("userName", userName);
        // The password is kept under "psw", the same key that setRecordPswStatus overwrites and
        // getLoginInfo("psw") reads.
        edit.putString("psw", pwd);
        edit.putString("loginTime", loginTime);
        edit.putBoolean("isRememberPsw", isRememberPwd);
        edit.putBoolean("isRememberForever", isRememberForever);
        edit.apply();
    }

    public static void recordBaseInfo(BaseInfoBean baseInfo) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit();
        // Maps the bean's getters onto the short keys companyName, domain, app_version, intranet
        // and fullName, which are read back through getLoginInfo. A null baseInfo throws
        // NullPointerException before anything is written.
        edit.putString("companyName", baseInfo.getApp_homepage_name());
        edit.putString("domain", baseInfo.getApp_user_acc_address());
        edit.putString("app_version", baseInfo.getApp_version());
        edit.putString("intranet", baseInfo.getApp_user_int_address());
        edit.putString("fullName", baseInfo.getApp_full_name_unit());
        edit.apply();
    }

    public static void setRecordPswStatus(boolean isRemember) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit();
        edit.putBoolean("isRememberPsw", isRemember);
        // The stored password is blanked whatever isRemember is, so after this call
        // getLoginInfo("psw") returns "" even while remembering stays on.
        edit.putString("psw", "");
        edit.apply();
    }

    public static String getLoginInfo(String key) {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
        // Use this only for keys written with putString. For isRememberPsw or isRememberForever
        // use getLoginBooleanInfo, because SharedPreferences.getString throws ClassCastException
        // on a boolean entry. A missing key gives "".
        return sharedUtil.getString(key, "");
    }

    public static void clearLoginInfo() {
        // Removes every key in the login file, including the base-info entries from
        // recordBaseInfo, not just the credentials.
        MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean getLoginBooleanInfo(String key) {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
        // This is the counterpart for the two boolean login keys. A missing key, for example after
        // clearLoginInfo, gives false.
        return sharedUtil.getBoolean(key, false);
    }

    public static void recordLoginStatus(boolean loginStatus) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(IS_LOGIN, Context.MODE_PRIVATE).edit();
        edit.putBoolean("loginStatus", loginStatus);
        edit.apply();
    }

    public static boolean getLoginStatus() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(IS_LOGIN, Context.MODE_PRIVATE);
        // Returns false until recordLoginStatus(true) has been called.
        return sharedUtil.getBoolean("loginStatus", false);
    }

    public static void recordNavigationShownStatus(boolean isShown) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(IS_SHOW_NAVIGATION, Context.MODE_PRIVATE).edit();
        edit.putBoolean("isShown", isShown);
        edit.apply();
    }

    public static boolean isNavigationShown() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(IS_SHOW_NAVIGATION, Context.MODE_PRIVATE);
        return sharedUtil.getBoolean("isShown", false);
    }

    public static void recordDownloadUrl(String bg_url, String logo_url) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(DOWNLOAD_URL, Context.MODE_PRIVATE).edit();
        edit.putString("bg_url", bg_url);
        edit.putString("logo_url", logo_url);
        edit.apply();
    }

    public static String getDownloadUrl(String key) {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(DOWNLOAD_URL, Context.MODE_PRIVATE);
        // The key is expected to be "bg_url" or "logo_url", the two keys recordDownloadUrl writes;
        // any other key gives "".
        return sharedUtil.getString(key, "");
    }

    public static void recordIsIntranet(boolean isIntranet) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(USER_INTRANET, Context.MODE_PRIVATE).edit();
        // Stored under the key "use", which isIntranet reads back with false as the default.
        edit.putBoolean("use", isIntranet);
        edit.apply();
    }

    public static boolean isIntranet() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(USER_INTRANET, Context.MODE_PRIVATE);
        return sharedUtil.getBoolean("use", false);
    }

    public static void recordMsgInfo(String msg) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(MSG_INFO, Context.MODE_PRIVATE).edit();
        edit.putString("msg_info", msg);
        edit.apply();
    }

    public static String getMsgInfo() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(MSG_INFO, Context.MODE_PRIVATE);
        return sharedUtil.getString("msg_info", "");
    }

    public static void recordIsShowed(String isShowed) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(IS_SHOWED, Context.MODE_PRIVATE).edit();
        // The value is stored as a String, so getIsShowed returns "" rather than false when
        // nothing has been recorded.
        edit.putString("is_showed", isShowed);
        edit.apply();
    }

    public static String getIsShowed() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(IS_SHOWED, Context.MODE_PRIVATE);
        return sharedUtil.getString("is_showed", "");
    }

    public static void recordPushState(String state) {
        SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences(PUSH_STATE, Context.MODE_PRIVATE).edit();
        edit.putString("state", state);
        edit.apply();
    }

    public static String getPushState() {
        SharedPreferences sharedUtil = MyApplication.getContext().getSharedPreferences(PUSH_STATE, Context.MODE_PRIVATE);
        // The default is "", so an unrecorded push state can't be told apart from an explicitly
        // recorded empty string.
        return sharedUtil.getString("state", "");
    }
}
