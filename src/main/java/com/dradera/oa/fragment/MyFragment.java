/*
 * Hosts the user's account page in a WebView and lets that page request logout. onCreateView
 * configures the WebView, loads the page with the user name and hashed password in the query, and
 * keeps all navigation inside the view. It also ties the progress bar and pull-to-refresh to page
 * loading. onResume paints the background and title bar for the saved theme. Page script calls
 * logout through the android bridge, which asks for confirmation before login state is cleared.
 */
package com.dradera.oa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradera.oa.R;
import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.SharedPrefsUtil;

public class MyFragment extends BaseFragment{

    private WebView webView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout srl_refresh;
    private LinearLayout ll_my;
    private FrameLayout fl_title;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_my, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        //进度条
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        mProgressBar.setMax(100);
        ll_my=view.findViewById(R.id.ll_my);
        fl_title=view.findViewById(R.id.fl_title);
        srl_refresh=view.findViewById(R.id.srl_refresh);
        srl_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh reloads the current page; the spinner is stopped in onProgressChanged
        // when loading reaches 100.
        srl_refresh.setOnRefreshListener(() -> webView.reload());

        TextView tv_top=view.findViewById(R.id.tv_top);
        tv_top.setLayoutParams(topParams);


        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // Local file access stays on, but pages loaded from file URLs cannot read other files or
        // reach other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Exposes this fragment to page script as android; only methods marked
        // @JavascriptInterface, here logout, can be called.
        webView.addJavascriptInterface(MyFragment.this,"android");
        // The password goes into the query as an MD5 hash, not as plain text.
        String url = ipAddress + "mobile/my?username=" + userName + "&psw=" + MD5Util.toMD5(psw);
        webView.loadUrl(url);
        Button btn_settings=view.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(v -> {
            startActivity(new Intent(activity,SettingActivity.class));
        });
        webView.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps every navigation inside this WebView
            // and restarts the progress bar at 0.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // At 100 the page is done, so the bar is hidden and any pull-to-refresh spinner is
                // ended.
                if (mProgressBar.getProgress() == 100){
                    mProgressBar.setVisibility(View.GONE);
                    srl_refresh.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme codes 0 to 3 each pick a page background and a title colour; any other value
        // leaves the current ones unchanged.
        switch (SharedPrefsUtil.getTheme()){
            case 0:
                ll_my.setBackgroundResource(R.drawable.bg_page);
                fl_title.setBackgroundResource(R.color.colorPrimary);
                break;
            case 2:
                ll_my.setBackgroundResource(R.drawable.bg_page_rays);
                fl_title.setBackgroundResource(R.color.colorRays);
                break;
            case 3:
                ll_my.setBackgroundResource(R.drawable.bg_page_grassland);
                fl_title.setBackgroundResource(R.color.colorGrassland);
                break;
            case 1:
                ll_my.setBackgroundResource(R.drawable.bg_page_mapleleaves);
                fl_title.setBackgroundResource(R.color.colorMapleLeaves);
                break;
        }
    }

    @JavascriptInterface
    public void logout() {
        // Called by page script; the prompt's buttons lead to onOkClick or onCancelClick.
        showPromptWindow("安全退出", "您确定要退出登录吗?",webView);
    }

    @Override
    public void onCancelClick() {
        hidePromptWindow();
    }

    @Override
    public void onOkClick() {
        // Clears the saved login and remember-password flags and sends the logout broadcast to
        // listening components. It then opens LoginActivity and finishes the host activity, so
        // Back cannot return to this screen.
        hidePromptWindow();
        SharedPrefsUtil.recordLoginStatus(false);
        SharedPrefsUtil.setRecordPswStatus(false);
        Intent intent = new Intent("com.dradera.oa.logout");
        activity.sendBroadcast(intent);
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        startActivity(loginIntent);
        activity.finish();
    }

}
