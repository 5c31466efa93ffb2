/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): progress of a SpeechSynthesizer
 * utterance.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    /** The utterance ended; error is null when it went well. */
    void onCompleted(SpeechError error);

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakBegin();

    void onSpeakPaused();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onSpeakResumed();
}
