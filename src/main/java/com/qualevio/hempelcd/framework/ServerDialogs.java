/*
 * Shows one progress dialog at a time and pairs it with a ButtonGuard lock that rejects repeated
 * clicks while a dialog is up. The most recently constructed instance is kept in a static field,
 * which getCurrentInstance and isDoubleClick read.
 */
package com.qualevio.hempelcd.framework;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.qualevio.hempelcd.R;

public class ServerDialogs {

    private static ServerDialogs instance;
    ButtonGuard guard;
    private Context ctx;
    private AlertDialog dialog;

    public boolean mustBeForced;

    public static ServerDialogs getCurrentInstance() {
        return instance;
    }

    public static boolean isDoubleClick() {
        // Reports a double click when the guard is already locked; this throws if no ServerDialogs
        // has been constructed yet.
        return instance.mIsDoubleClick();
    }

    public void releaseClick() {
        guard.release();
    }

    public ServerDialogs(Context ctx) {
        this.ctx = ctx;
        guard = new ButtonGuard();
        instance = this;
    }

    public boolean mIsDoubleClick() {
        return !guard.lock();
    }

    public void showDialog(boolean mustBeForced) {
        guard.lock();
        showDialog(R.string.loading_dialog_default, mustBeForced);
    }

    public void showDialog(int messageId, boolean mustBeForced) {
        guard.lock();
        // A messageId of 0 falls back to the default loading message.
        if (messageId == 0) {
            showDialog(mustBeForced);
        } else {
            showDialog(ctx.getString(messageId), mustBeForced);
        }
    }

    public void showDialog(String message, boolean mustBeForced) {
        // Closes any dialog already showing, so at most one is up.
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(ctx, null, message);
        this.mustBeForced = mustBeForced;
    }

    public void dismiss(boolean force) {
        // A dialog shown with mustBeForced stays up through dismiss(false); only dismiss(true)
        // then releases the guard and closes it.
        if (mustBeForced && !force) {
            return;
        }
        guard.release();
        if (dialog != null)
            dialog.dismiss();
        dialog = null;

    }
}
