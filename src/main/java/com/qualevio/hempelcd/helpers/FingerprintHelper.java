package com.qualevio.hempelcd.helpers;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Starts listening for a fingerprint as soon as it is built; the callback hears the result.
 */
public class FingerprintHelper {

    public FingerprintHelper(Activity activity, FingerprintManagerCallback callback) {
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        if (manager != null) {
            callback.startAuth(manager, null);
        }
    }
}
