/*
 * Tries each BuildConfig.SERVER_URLS entry in turn for login and password reset while a progress
 * dialog is shown. Each public method starts a background thread that, for each URL, takes the one
 * permit of a Semaphore and then starts one asynchronous request through ServerQueries. The
 * request's callbacks give the permit back, so the next URL waits until the previous one has
 * answered. The loop stops early once a logged user is active or a reset has succeeded. The fields
 * resCode, resObject and cnt hold the last failure and the number of failed attempts, which
 * together decide when the listener hears of the failure.
 */
package com.qualevio.hempelcd.server;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.BuildConfig;
import com.qualevio.hempelcd.data.PasswordReset;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Semaphore;

class ServerUrlResolver {

    public static final String TAG = "ServerUrlResolver";
    /**
     * Configured URLs, tried in array order.
     */
    final String[] urls;
    final ServerQueries queries;
    final Context ctx;
    /**
     * String resource id for the dialog text; 0 shows an empty message.
     */
    final int message;
    private Dialog dialog;
    /**
     * The body and code of the most recent failed response, reported once the failures are counted
     * out.
     */
    final JsonObject[] resObject = new JsonObject[1];
    final int[] resCode = new int[1];
    /**
     * Counts failed attempts on this instance across both flows, and is never reset; it is
     * compared with urls.length.
     */
    int cnt = 0;
    OnDataDownloadedListener<User> listener;
    /**
     * Counts one failed login URL; when the count reaches urls.length, the dialog is dismissed.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            cnt++;
            if (cnt == urls.length) {
                dialog.dismiss();
                throw new UnsupportedOperationException();
            }
        }
    };

    public ServerUrlResolver(ServerQueries queries, Context ctx, int msg) {
        this.urls = BuildConfig.SERVER_URLS;
        this.queries = queries;
        this.ctx = ctx;
        this.message = msg;
    }

    /**
     * The first stored User's token is read before the dialog opens, as null when there is no row
     * or the query fails, and is passed to every attempt.
     */
    public void checkLogIn(String username, String password, String deviceToken, OnDataDownloadedListener<User> listener) {
        this.listener = listener;
        // One permit: the loop takes it before each request and a callback returns it, which keeps
        // the attempts strictly one after another.
        final Semaphore mutex = new Semaphore(1);

        List<User> users = null;
        try {
            users = DatabaseManager.dao(User.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // save current user token
        final String currentUserToken = (users != null && !users.isEmpty()) ? users.get(0).getUserToken() : null;

        displayDialog();
        // acquire blocks until the previous attempt answers, so the loop runs on its own thread
        // instead of the one that opened the dialog.
        new Thread() {
            @Override
            public void run() {
                for (final String url : urls) {
                    Log.d(TAG, "Trying url " + url);
                    try {
                        // If this is interrupted, the loop goes on without the permit.
                        mutex.acquire();
                        Log.d(TAG, mutex.availablePermits() + " permits remaining.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This is checked only after the permit is taken, that is, after the previous
                    // attempt's callback has run.
                    if (User.getLoggedUser() != null && User.getLoggedUser().isActive()) {
                        // an earlier url already logged the user in
                        mutex.release();
                        return;
                    }
                    checkLoginRequest(username, password, deviceToken, listener, mutex, currentUserToken, url);
                }
            }
        }.start();
    }

    private void displayDialog() {
        // getString(0) would fail because 0 is no resource id, so a missing message becomes an
        // empty string.
        dialog = ProgressDialog.show(ctx, null, message == 0 ? "" : ctx.getString(message));
    }

    private void checkLoginRequest(final String username, final String password, final String deviceToken
            , final OnDataDownloadedListener<User> listener, final Semaphore mutex, final String currentUserToken, final String url) {
        // Created anew for each attempt, so the flag is false on the first onSuccess for every
        // URL.
        final boolean[] wasUserLogged = new boolean[]{false};
        queries.startAsyncTask(
                new ServerQueries.QueryTask<User>(queries)
                , new ServerQueries.QueryFunctions<User>() {
                    @Override
                    public String getBaseUrl() {
                        Log.d(TAG, "Current Server address " + url);
                        return url;
                    }

                    @Override
                    User onSuccess(JsonObject serverResponse) {
                        // Copies the token held by this resolver's queries to the ServerQueries
                        // singleton.
                        ServerQueries.getInstance().setWorkingServerToken(queries.tokenToLogIn);
                        if (!wasUserLogged[0]) {
                            wasUserLogged[0] = true;
                            mutex.release();
                            throw new UnsupportedOperationException();
                        } else {
                            return User.getLoggedUser();
                        }
                    }

                    @Override
                    void onFail(JsonObject serverResponse, int resultCode) {
                        // ignore fail, try with next url
                        mutex.release();
                    }

                    @Override
                    void notifyListener(JsonObject serverResponse, User result) {
                        if (listener != null) {
                            if (result != null) {
                                hideDialog();
                                listener.onDataDownloadedSuccess(result, serverResponse);
                            } else if (queries.enableDebugLogin) {
                                // login as test user and continue
                                hideDialog();
                                // With debug login enabled, a failed answer is reported as a
                                // success for the test user.
                                User.logIn(User.getTestUser());
                                listener.onDataDownloadedSuccess(User.getLoggedUser(), serverResponse);
                            } else {
                                // Takes the code from the response body through ServerUtils, not
                                // from the resultCode that onFail receives.
                                resCode[0] = ServerUtils.getCode(serverResponse);
                                resObject[0] = serverResponse;
                                run.run();
                            }
                        }
                    }

                    @Override
                    public String getRawQuery() {
                        return getQuery();
                    }

                    @Override
                    void getBody(JsonObject body) throws JsonParseException {
                    }

                    @Override
                    String getQuery() {
                        return Constants.LOGIN_QUERY;
                    }

                    @Override
                    boolean isPost() {
                        return true;
                    }
                });
    }

    /**
     * Same one-URL-at-a-time pattern as checkLogIn; the listener is told of the first success, or
     * of the failure once every URL has failed.
     */
    public void resetPassword(String email, OnDataDownloadedListener listener) {
        this.listener = listener;
        final Semaphore mutex = new Semaphore(1);
        // One PasswordReset serves as the body for every URL and as the success result.
        final PasswordReset pr = new PasswordReset(email);
        // Set by onSuccess before it gives the permit back, and checked once the permit is taken,
        // so a URL that answered while the loop waited ends it.
        boolean[] isDone = {false};
        displayDialog();
        new Thread() {
            @Override
            public void run() {
                for (final String url : urls) {
                    Log.d(TAG, "Trying url " + url);
                    try {
                        mutex.acquire();
                        Log.d(TAG, mutex.availablePermits() + " permits remaining.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(isDone[0]){
                        return;
                    }
                    queries.startAsyncTask(
                            new ServerQueries.QueryTask<PasswordReset>(queries)
                            , new ServerQueries.QueryFunctions<PasswordReset>() {
                                @Override
                                public String getBaseUrl() {
                                    Log.d(TAG, "Current Server address " + url);
                                    return url;
                                }

                                @Override
                                public void prepare() {
                                    // Logs only whether a token exists, never its value.
                                    Log.d(TAG, "AuthToken: " + (queries.tokenToLogIn != null ? "present" : "null"));
                                }

                                @Override
                                void getBody(JsonObject body) throws JsonParseException {
                                    Log.d(TAG, "getting body");
                                    // PasswordReset.toServerJsonAbstract fills the request body.
                                    pr.toServerJsonAbstract(body);
                                }

                                @Override
                                PasswordReset onSuccess(JsonObject serverResponse) {
                                    listener.onDataDownloadedSuccess(pr, serverResponse);
                                    isDone[0] = true;
                                    mutex.release();
                                    hideDialog();
                                    return pr;
                                }

                                @Override
                                void onFail(JsonObject serverResponse, int resultCode) {
                                    // Keeps the resultCode passed in, unlike the login flow, which
                                    // reads the code from the body.
                                    resCode[0] = resultCode;
                                    resObject[0] = serverResponse;
                                    mutex.release();
                                }

                                @Override
                                public String getRawQuery() {
                                    return getQuery();
                                }

                                @Override
                                String getQuery() {
                                    return Constants.PASSWORD_RESET_QUERY;
                                }

                                @Override
                                boolean isPost() {
                                    return true;
                                }

                                // onSuccess already notifies the listener; a failure is told only
                                // once the last URL has failed, which also closes the dialog.
                                @Override
                                void notifyListener(JsonObject serverResponse, PasswordReset result) {
                                    // With two URLs, the first failure makes cnt 1 and does
                                    // nothing; the second makes it 2, which closes the dialog and
                                    // passes the last body and code to onDataDownloadedRaw.
                                    if (result == null && ++cnt == urls.length) {
                                        hideDialog();
                                        listener.onDataDownloadedRaw(serverResponse, resCode[0], false);
                                    }
                                }
                            });
                }
            }
        }.start();
    }

    /**
     * Clearing the field makes a second call do nothing when more than one path tries to close the
     * dialog.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
