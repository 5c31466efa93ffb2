/*
 * Stand-in for the iFlytek analytics SDK (com.iflytek.sunflower): records usage events. Nothing is
 * uploaded here; the event goes to the log under the tag FlowerCollector.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    private FlowerCollector() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("FlowerCollector", eventId);
    }
}
