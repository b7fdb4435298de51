/*
 * Prepares two ways to report a lost connection: an indefinite snackbar on a given view and a
 * modal alert dialog. Both are built in the constructor, so the show and hide methods only toggle
 * them. The snackbar is rebuilt whenever it is dismissed, which lets showSnackbar work again after
 * hideSnackbar.
 */
package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.qualevio.hempelcd.R;

public class NoConnectionViewManager {

    private static final String TAG = "NoConnectionAction";
    private View viewToAttach;
    private Context ctx;
    private Snackbar snackbar;
    private AlertDialog dialog;

    /**
     * viewToAttach anchors the snackbar, and ctx builds the dialog and reads both strings.
     */
    public NoConnectionViewManager(Context ctx, View viewToAttach) {
        this.viewToAttach = viewToAttach;
        this.ctx = ctx;
        createSnackbar();
        createDialog();
    }

    public void showSnackbar() {
        snackbar.show();
    }
    public void hideSnackbar() {
        snackbar.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }
    public void hideDialog() {
        dialog.dismiss();
    }

    private void createDialog() {
        Log.d(TAG, "Prepare dialog");
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.no_connection_title_text)
                .setMessage(R.string.no_connection_text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The only button closes the dialog and does nothing else.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private void createSnackbar() {
        final String noConnectionText = ctx.getString(R.string.no_connection_title_text);
        // The text is wrapped in white font markup. LENGTH_INDEFINITE keeps the snackbar visible
        // until hideSnackbar or a swipe dismisses it.
        snackbar = Snackbar.make(viewToAttach, Html.fromHtml("<font color=\"#ffffff\">" + noConnectionText + "</font>"), Snackbar.LENGTH_INDEFINITE);
        // A dismissed snackbar cannot be shown again, so prepare a fresh one
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                createSnackbar();
            }
        });
    }
}
