package com.dradera.oa.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;

public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        try {
            String json = message.notificationExtras;
            JSONObject jsonObject = JSON.parseObject(json);
            String activityUrl = jsonObject.getString("url");
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, message.notificationTitle);
            bundle.putString("title", message.notificationContent);
            bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
            bundle.putString("url", SharedPrefsUtil.getLoginInfo("domain") + activityUrl);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "[onNotifyMessageOpened] extras: " + message.notificationExtras, e);
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {

    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        SharedPrefsUtil.recordMsgInfo(JSON.toJSONString(message));
        EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_SHOW_MSG_DIALOG, message));
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {

    }

    @Override
    public void onRegister(Context context, String registrationId) {
        context.sendBroadcast(new Intent("com.jiguang.demo.register"));
    }

    @Override
    public void onConnected(Context context, boolean connected) {

    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {

    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
