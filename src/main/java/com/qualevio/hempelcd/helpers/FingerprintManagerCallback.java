/*
 * Passes platform fingerprint results on to a FingerprintCallback: a success unlocks, a failed
 * match reports an error, and error or help messages appear as long toasts. startAuth creates the
 * CancellationSignal that cancel and the error and help handlers read, so it has to be called
 * before them.
 */
package com.qualevio.hempelcd.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.qualevio.hempelcd.framework.FingerprintCallback;

public class FingerprintManagerCallback extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private CancellationSignal cancellationSignal;
    private FingerprintCallback callback;

    public FingerprintManagerCallback(Context context, FingerprintCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        // The signal is created before the permission check, so cancel still works when
        // authentication never starts.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing this makes the overrides below receive the results of this attempt.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors caused by cancellation are not shown, whether the cancel is seen on the signal or
        // through the cancel error code.
        if(!cancellationSignal.isCanceled() && errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED){
            Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        callback.displayError();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if(!cancellationSignal.isCanceled()){
            Toast.makeText(context, helpString, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.unlockApp();
    }

    public void cancel() {
        cancellationSignal.cancel();
    }
}
