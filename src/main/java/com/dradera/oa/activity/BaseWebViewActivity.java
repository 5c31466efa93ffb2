/*
 * Builds a WebView page that subclasses adjust through three hooks, layout, title and URL, all
 * read once in onCreate. JavaScript and DOM storage are enabled, a plain WebViewClient handles
 * navigation, and a chrome client drives the progress bar.
 */
package com.dradera.oa.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradera.oa.R;

/**
 * 网页: shows the "title" extra in the title bar and loads the "url" extra; links open inside.
 */
public class BaseWebViewActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_title, pb_progress and webview, since they are looked up
        // without null checks.
        setContentView(getLayoutId());
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_progress.setProgress(newProgress);
                // Hidden at 100 and shown again whenever a new load reports less, so every link
                // followed shows progress.
                pb_progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The URL hook runs during onCreate, after the views are set up, so a subclass must have
        // its data ready by then.
        webView.loadUrl(getPageUrl());
    }

    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {

    }
}
