/*
 * Builds and starts a DownloadManager download of a URL into the folder from
 * FileUtils.getWbDownloadPath, then passes the finished file's URI to a callback. Callers chain
 * builder() with the setters, which each return the same instance, and call download() last.
 * Context must be set before download(), which reads it at once. The completion receiver matches
 * the enqueued id, so it ignores broadcasts for other downloads and unregisters itself after the
 * first match.
 */
package com.dradera.oa.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

public class DownloadUtils {
    private String url = "http://qn.yingyonghui.com/apk/6537325/c1d876442e38f2555d85c55a1d8e95b7?sign=a36530f5c08ffbb5d9e53c2d50346eb7&t=5db45f8d&attname=c1d876442e38f2555d85c55a1d8e95b7.apk";
    private IDownloadlister listener = null;
    private String fileName = "test";
    private Context context;

    public void download() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file is saved in the folder from getWbDownloadPath, named by fileName.
        request.setDestinationUri(Uri.fromFile(new File(FileUtils.getWbDownloadPath(), fileName)));

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setVisibleInDownloadsUi(true);

        // enqueue returns the id that the completion broadcast carries; it is held final so the
        // anonymous receiver can compare against it.
        final long id = downloadManager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -1 default never equals a real enqueue id, so a broadcast lacking the extra
                // is skipped.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id) {
                    Uri downloadedFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                    listener.success(downloadedFileUri);
                    // Unregistering after the match stops the receiver from firing for later
                    // downloads.
                    DownloadUtils.this.context.unregisterReceiver(this);
                }

            }
        };

        // Only an Activity context gets the receiver; with any other context the download still
        // runs but success is never called.
        if (context instanceof Activity) {
            ((Activity) context).registerReceiver(receiver, filter);
        }
    }

    public static DownloadUtils builder() {
        return new DownloadUtils();
    }

    public DownloadUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadUtils setListener(IDownloadlister listener) {
        this.listener = listener;
        return this;
    }

    public DownloadUtils setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadUtils setContext(Context context) {
        this.context = context;
        return this;
    }


    public interface IDownloadlister {
        void success(Uri uri);
    }
}
