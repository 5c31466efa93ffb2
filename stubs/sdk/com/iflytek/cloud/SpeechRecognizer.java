/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the dictation engine. With no speech
 * cloud here the words come from the typed-in RecognizerDialog, so this object holds no session.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    private SpeechRecognizer() {
    }

    /** Reports to the listener (on the main looper) 0, or an error if SpeechUtility is missing. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechUtility.reportInit(listener);
        // Never null here; the real SDK returns null when SpeechUtility was not created.
        return new SpeechRecognizer();
    }

    /** Engine settings only matter to the cloud engine; they are accepted and not used. */
    public void setParameter(String key, String value) {
    }

    /** Nothing is ever listening, so there is nothing to cancel. */
    public void cancel() {
    }
}
