package com.dradera.oa.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.dradera.oa.MyApplication;

public class DownloadObserver extends ContentObserver {

    private Handler handler;
    private long downloadId;

    public DownloadObserver(Handler handler, long downloadId) {
        super(handler);
        this.handler = handler;
        this.downloadId = downloadId;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        getBytesAndStatus(downloadId);

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) MyApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        float totalSize = -1;
        if (cursor.moveToFirst()){
            totalSize = cursor.getFloat(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        }
        if (totalSize > 0) {
            float bytesSize = cursor.getFloat(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            float progress = bytesSize / totalSize * 100;
            Message message = new Message();
            message.what = 1;
            message.obj = progress;
            handler.sendMessage(message);
        }
        cursor.close();
    }


    /**
     * 查询进度
     */
    private int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) MyApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }
}
