/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): text to speech. With no speech engine
 * here, "speaking" writes the sentence to the log (tag SpeechSynthesizer).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechUtility.reportInit(listener);
        return new SpeechSynthesizer();
    }

    /** Voice, speed, volume and such only matter to a real engine; accepted and not used. */
    public void setParameter(String key, String value) {
    }

    /**
     * Logs the sentence and reports onCompleted on the main looper: null, or an error when
     * SpeechUtility was never created.
     */
    public void startSpeaking(String text, SynthesizerListener listener) {
        SpeechError error = null;
        if (SpeechUtility.isCreated()) {
            Log.i(TAG, text);
        } else {
            error = new SpeechError(SpeechError.ERROR_NO_UTILITY, "语音组件未初始化");
        }
        if (listener != null) {
            SpeechError result = error;
            // Only onCompleted is ever called here; the real SDK also calls onSpeakBegin and the
            // progress callbacks while it plays.
            new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(result));
        }
    }
}
