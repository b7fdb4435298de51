/*
 * Checks login credentials against the server. The email and password are read from the first two
 * input fields of the pre-login layout and sent through Services.logIn. The outcome goes to one of
 * the two callbacks passed in.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;

public class PassValidator {

    private Activity ctx;
    private boolean testEntry = false;
    private final static String TAG = "PassValidator";

    public PassValidator(Activity ctx) {
        this.ctx = ctx;
    }

    @SuppressWarnings("ConstantConditions")
    public void validateLogIn(final DetailsListLayoutCreator preLoginLayoutCreator, final WithFirstLoginRunnable runIfDataCorrect, final Runnable runOnIncorrect) {
        // With testEntry set, the server is skipped, and the success callback gets firstLogin
        // false and an empty password.
        if (testEntry) {
            Log.d(TAG, "Test entry, logging without checking");
            runIfDataCorrect.run(false, "");
        }
        else {
            Log.d(TAG, "validating...");
            final String email = preLoginLayoutCreator.getInputField(0).getText().toString();
            final String password = preLoginLayoutCreator.getInputField(1).getText().toString();

            Services serv = Services.getInstance(ctx);
            serv.logIn(email,
                    password,
                    new OnDataDownloadedListener<User>() {
                        @Override
                        public void onDataDownloadedRaw(JsonObject response, int status, boolean success) {
                            // Either a non-success status or a false success flag counts as
                            // incorrect credentials.
                            if (!Services.isSuccess(status) || !success) {
                                runOnIncorrect.run();
                            }
                        }

                        @Override
                        public void onDataDownloadedSuccess(User loggedUser, JsonObject response) {
                            // A response without the firstLogin field counts as not a first login.
                            // The password is handed on exactly as typed.
                            boolean firstLogIn = JsonUtils.optBoolean(response, Strings.firstLogin, false);
                            runIfDataCorrect.run(firstLogIn, password);
                        }
                    });
        }
    }

    /**
     * Success callback that carries the server's first-login flag and the typed password.
     */
    public interface WithFirstLoginRunnable {
        void run(boolean firstLogin, String password);
    }
}
