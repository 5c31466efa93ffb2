package com.dradera.oa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAService extends Service {


    protected String userName;
    protected String ipAddress;
    private ServiceHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handler = new ServiceHandler(this);
        handler.sendEmptyMessage(0);
        userName = SharedPrefsUtil.getLoginInfo("userName");
        ipAddress = SharedPrefsUtil.getLoginInfo("domain");
    }

    private static class ServiceHandler extends Handler {
        private final WeakReference<OAService> weakService;
        private OAService service;

        public ServiceHandler(OAService service) {
            weakService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            service = weakService.get();
            if (service == null) {
                return;
            }
            new Thread(this::getCount).start();
        }

        private void getCount() {
            Map<String, String> params = new HashMap<>();
            params.put("username", service.userName);
            params.put("androidtype", "y");
            params.put("dbsy_type","news_total");
            OkHttpClientManager.postAsync(service.ipAddress + "mobile/android_dbsy_mount", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                protected void onResponse(String result) {
                    try {
                        String decrypted = AES256Utils.decrypt(result.trim());
                        if (!TextUtils.isEmpty(decrypted)){
                            int count = Integer.parseInt(decrypted.trim());
                            ShortcutBadger.applyCount(service, count);
                            service.setVivoBadgerNum(count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        String currentDate = MethodUtil.currentDate();
                        String date8 = currentDate + " 8:00:00";
                        String date12 = currentDate + " 12:00:00";
                        String date13 = currentDate + " 13:30:00";
                        String date19 = currentDate + " 19:30:00";
                        int delay = 20000;
                        try {
                            long stamp8 = MethodUtil.dateToStamp(date8);
                            long stamp12 = MethodUtil.dateToStamp(date12);
                            long stamp13 = MethodUtil.dateToStamp(date13);
                            long stamp19 = MethodUtil.dateToStamp(date19);
                            long ts = System.currentTimeMillis();
                            // poll less often outside working hours
                            if ((ts < stamp8 || ts > stamp12) && (ts < stamp13 || ts > stamp19)){
                                delay = 10 * 60 * 1000;
                            }
                            sendEmptyMessageDelayed(0, delay);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            sendEmptyMessageDelayed(0, 20000);
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    // a failed poll is tried again 20 s later
                    sendEmptyMessageDelayed(0, 20000);
                }
            }, params);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String bgUrl = SharedPrefsUtil.getDownloadUrl("bg_url");
        String logoUrl = SharedPrefsUtil.getDownloadUrl("logo_url");
        if (!(new File(FileUtils.BG_PATH).exists()) && bgUrl.startsWith("http://")) {
            downloadPic(bgUrl, 1);
        }
        if (!(new File(FileUtils.LOGO_PATH).exists()) && logoUrl.startsWith("http://")) {
            downloadPic(logoUrl, 0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // polling ends with the service, a reply still on its way included
        handler.removeCallbacksAndMessages(null);
        handler.weakService.clear();
    }

    private void downloadPic(String url, final int type) {
        OkHttpClientManager.downloadFileAsync(url, FileUtils.getLoginPicPath(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            protected void onResponse(String result) {
                switch (type) {
                    case 0:
                        FileUtils.copyFile(result, FileUtils.LOGO_PATH);
                        break;
                    case 1:
                        FileUtils.copyFile(result, FileUtils.BG_PATH);
                        break;
                }
                File downloaded = new File(result);
                if (downloaded.exists()) {
                    downloaded.delete();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEventBus(EventBusBean bean) {
        if (bean.getAction() == EventBusAction.EB_SET_UNREAD_MSG_COUNT) {
            int num = (int) bean.getData();
            ShortcutBadger.applyCount(this.getApplicationContext(), num);
            setVivoBadgerNum(num);
        }
    }

    public void setVivoBadgerNum(int num){
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", "com.dradera.oa");
        intent.putExtra("className", "com.dradera.oa.MainActivity");
        intent.putExtra("notificationNum", num);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent.addFlags(0x01000000);
        }
        sendBroadcast(intent);
    }
}
