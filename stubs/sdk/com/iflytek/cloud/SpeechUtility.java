/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the process-wide setup the app makes
 * before using speech. Speech objects created before it report an error to their InitListener.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** Sets up speech for the process; the params (app id etc.) have no use without the cloud. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }

    /** Tells the listener, on the main looper, whether speech was set up. */
    static void reportInit(InitListener listener) {
        if (listener == null) {
            return;
        }
        int code = isCreated() ? 0 : SpeechError.ERROR_NO_UTILITY;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInit(code));
    }
}
