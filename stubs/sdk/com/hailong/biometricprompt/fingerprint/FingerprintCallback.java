/*
 * Stand-in for the biometric prompt (fingerprint helper) SDK (com.hailong.biometricprompt):
 * what a fingerprint check reports back. Every call is made on the main thread.
 */
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {
    /** The finger matched. */
    void onSucceeded();

    /** A finger was read but did not match; the check goes on. */
    void onFailed();

    /** The user chose to use the password instead (never reported by this stand-in). */
    void onUsepwd();

    /** The check ended without a match (an error from the reader, or it was cancelled). */
    void onCancel();

    /** The device has a reader but no finger enrolled. */
    void onNoneEnrolled();

    /** There is no usable fingerprint reader. */
    void onHwUnavailable();
}
