/*
 * Stand-in for the biometric prompt (fingerprint helper) SDK (com.hailong.biometricprompt):
 * starts a fingerprint check with the platform FingerprintManager and reports it to a
 * FingerprintCallback.
 */
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FingerprintVerifyManager {
    private final Activity activity;
    private final FingerprintCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FingerprintVerifyManager(Activity activity, FingerprintCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;

        /** Only stores the activity: callers build this before the activity is attached. */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Accepted for the callers' sake; this stand-in always uses the platform
         * FingerprintManager, whatever the Android version.
         */
        public Builder enableAndroidP(boolean enable) {
            return this;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Starts a check. May be called from any thread; the work runs on the main looper. */
        public FingerprintVerifyManager build() {
            FingerprintVerifyManager manager = new FingerprintVerifyManager(activity, callback);
            manager.mainHandler.post(manager::verify);
            return manager;
        }
    }

    @SuppressWarnings("deprecation")
    private void verify() {
        if (callback == null || activity.isFinishing()) {
            return;
        }
        FingerprintManager manager = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager = activity.getSystemService(FingerprintManager.class);
            }
            if (manager == null || !manager.isHardwareDetected()) {
                callback.onHwUnavailable();
                return;
            }
            if (!manager.hasEnrolledFingerprints()) {
                callback.onNoneEnrolled();
                return;
            }
        } catch (SecurityException e) {
            // no USE_FINGERPRINT permission: the reader cannot be used
            callback.onHwUnavailable();
            return;
        }
        // The check runs with nothing on screen, unlike the library, which shows its own
        // fingerprint dialog while it waits for a finger.
        manager.authenticate(null, new CancellationSignal(), 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onCancel();
                    }
                }, mainHandler);
    }
}
