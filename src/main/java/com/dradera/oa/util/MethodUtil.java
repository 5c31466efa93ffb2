/*
 * Static helpers shared by the screens: unit conversion, version and date values, server URLs
 * built from stored login settings, image-loader options, HTML links turned into spans that open
 * the in-app web view, permission checks with refusal dialogs, and start-up of the push and speech
 * libraries. Several helpers take their context from MyApplication, so it must be set up before
 * they run; the others use the Context or Activity their caller passes in.
 */
package com.dradera.oa.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.gyf.barlibrary.ImmersionBar;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yanzhenjie.permission.RationaleListener;
import com.dradera.oa.MyApplication;
import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.common.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MethodUtil {

    /**
     * Converts dp to pixels using the screen density, rounding positive values to the nearest
     * pixel by adding 0.5 before the cast; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(float dpValue) {
        float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 状态栏高度
     */
    public static int getBarHeight(Activity activity) {
        return ImmersionBar.getStatusBarHeight(activity);
    }

    public static int getLocalVersionCode() {
        return CommonUtil.getVersionCode(MyApplication.getContext());
    }

    /**
     * 今天的日期，yyyy-MM-dd
     */
    public static String currentDate() {
        return CommonUtil.getDate();
    }

    /**
     * "yyyy-MM-dd H:mm:ss" 转为毫秒时间戳
     */
    public static long dateToStamp(String date) throws ParseException {
        // Parsing uses the default time zone, the hour may have one or two digits, and text that
        // does not match the pattern throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.getDefault()).parse(date).getTime();
    }

    /**
     * The current server address (the intranet one when intranet is on) followed by path.
     */
    public static String getUrl(String path) {
        // The stored address and the path are joined as they are, with no separator added, so the
        // path must fit the way the stored address ends.
        return SharedPrefsUtil.getLoginInfo(SharedPrefsUtil.isIntranet() ? "intranet" : "domain") + path;
    }

    /**
     * Image options with memory and disk caching; callers add a displayer and build().
     */
    public static DisplayImageOptions.Builder setOptions(int loadingRes, int failRes) {
        // The same failRes image is shown for an empty URI and for a failed load.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    /**
     * When the linked text is clicked, BaseWebViewActivity opens with the link's URL as the "url"
     * extra; the original URLSpan stays in the builder.
     */
    private static void setLinkClickable(final SpannableStringBuilder builder, final URLSpan urlSpan, final Context context) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("url", urlSpan.getURL());
                // The title is fixed, whatever the link points to.
                intent.putExtra("title", "示例协同办公隐私政策");
                // The activity is started with the context passed to getClickableHtml; if that
                // context is not an Activity, FLAG_ACTIVITY_NEW_TASK would be needed, and this
                // intent does not set it.
                context.startActivity(intent);
            }
        };
        // Added over the same range and with the same flags as the URLSpan it handles.
        builder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * The argument is parsed as HTML; each link in it gets a span that opens the in-app web view.
     */
    public static CharSequence getClickableHtml(String html, Context context) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // The URLSpans are collected into an array before the loop, so the spans added inside the
        // loop are never visited; with no links, the text comes back with no spans added.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span, context);
        }
        return clickableHtmlBuilder;
    }

    /**
     * 1 microphone, 2 storage, 3 camera, 4 location, 5 changing system settings.
     */
    public static boolean notHasPermission(int type) {
        Context context = MyApplication.getContext();
        switch (type) {
            case 1:
                return denied(context, Manifest.permission.RECORD_AUDIO);
            case 2:
                return denied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            case 3:
                return denied(context, Manifest.permission.CAMERA);
            case 4:
                return denied(context, Manifest.permission.ACCESS_FINE_LOCATION);
            case 5:
                return !Settings.System.canWrite(context);
            default:
                // An unknown code reports the permission as held.
                return false;
        }
    }

    private static boolean denied(Context context, String permission) {
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks again after a refusal, naming the permission: 2 microphone, 3 location, 4 camera,
     * 5 location and storage, 6 storage.
     */
    public static RationaleListener getRationaleListener(Context context, int type) {
        // The listener keeps context and type, and the dialog is built anew each time the
        // permission library asks for a rationale; its numbering differs from notHasPermission's,
        // and any code other than 2 to 5 names storage.
        return (requestCode, rationale) -> {
            String name;
            switch (type) {
                case 2:
                    name = "录音";
                    break;
                case 3:
                    name = "位置";
                    break;
                case 4:
                    name = "相机";
                    break;
                case 5:
                    name = "位置和存储";
                    break;
                default:
                    name = "存储";
                    break;
            }
            // The dialog cannot be cancelled, so it closes only through a button, and the request
            // is therefore always either resumed or cancelled.
            new AlertDialog.Builder(context)
                    .setTitle("权限申请")
                    .setMessage("您已拒绝" + name + "权限，没有该权限将无法使用此功能，是否继续授权？")
                    .setCancelable(false)
                    .setPositiveButton("继续", (dialog, which) -> rationale.resume())
                    .setNegativeButton("取消", (dialog, which) -> rationale.cancel())
                    .show();
        };
    }

    public static void initJPush(Context context) {
        JPushInterface.init(context);
    }

    public static void initIFly(Context context) {
        // The speech library is started with the package name as its appid.
        SpeechUtility.createUtility(context, "appid=" + context.getPackageName());
    }

    public static void initBaiduMap(Context context) {
        // No map SDK is part of this build and the attendance page shows no map: nothing to start.
    }
}
