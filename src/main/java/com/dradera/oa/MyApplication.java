/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * sets up the shared image loader once when the process starts, before any activity runs.
 */
package com.dradera.oa;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A memory cache and a size-limited disk cache, which keeps only image files in its own folder
        // (SettingActivity adds up their sizes).
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
    }

    /**
     * Returns null if called before onCreate has run in this process.
     */
    public static Context getContext() {
        return context;
    }
}
