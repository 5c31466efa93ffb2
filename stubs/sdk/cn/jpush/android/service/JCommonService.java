/*
 * Stand-in for the JPush SDK: the service the app subclasses so the SDK can keep its connection
 * alive. Nothing connects here, so it is a plain service that does not bind.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
