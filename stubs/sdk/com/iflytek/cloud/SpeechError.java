/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an error reported by a speech object.
 */
package com.iflytek.cloud;

public class SpeechError {
    /** SpeechUtility.createUtility was not called first. */
    public static final int ERROR_NO_UTILITY = 1;
    /** The recognizer dialog was confirmed with no words. */
    public static final int ERROR_NO_SPEECH = 2;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "（错误码：" + errorCode + "）" : description;
    }
}
