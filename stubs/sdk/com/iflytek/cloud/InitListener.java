/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): told whether a speech object could
 * start; code 0 means it could, anything else is an SpeechError code.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
