/*
 * Builds and shows AlertDialogs from string resource ids: confirmation dialogs that run a Runnable
 * from one button, and info dialogs with a single OK button. Each method creates its own builder
 * and shows the dialog at once. Only the four-argument showInfoDialog posts its work to the UI
 * thread, so the other methods have to be called on it. Buttons given a null listener just close
 * the dialog.
 */
package com.qualevio.hempelcd.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public class DialogUtils {
    /**
     * Runs okAction only from the positive button; the negative button closes the dialog with no
     * callback. okAction is run as given, with no null check.
     */
    public static void showYesNoDialog(Activity activity, int message, int positiveButton,
                                       int negativeButton, final Runnable okAction) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(negativeButton, null)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Like the five-argument form, but the negative button runs cancelAction. Closing the dialog
     * with back or by tapping outside calls neither Runnable.
     */
    public static void showYesNoDialog(Activity activity, int message, int positiveButton,
                                       int negativeButton, final Runnable okAction,
                                       final Runnable cancelAction) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.run();
                    }
                })
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * The buttons are swapped compared with the other helpers: the positive slot shows the cancel
     * label and only closes, while the negative slot shows the remove label and runs okAction.
     */
    public static void showFiltersDialog(Activity activity, int message, final Runnable okAction) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.button_cancel, null)
                .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Shorthand that uses the shared yes and no labels and has no callback for no.
     */
    public static void showYesNoDialog(Activity activity, int message, final Runnable okAction) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Shows a dialog with a title and no message; the OK listener closes it and does nothing else.
     */
    public static void showInfoDialog(final MainFragmentActivity activity, final int title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showInfoDialog(final MainFragmentActivity activity, final int titleId, final int msgId){
        showInfoDialog(activity, titleId, msgId, null);
    }

    /**
     * Builds the dialog inside runOnUiThread, so callers on other threads can use it. A zero
     * titleId or msgId leaves that part out, and action, if not null, runs after the dialog is
     * dismissed.
     */
    public static void showInfoDialog(final MainFragmentActivity ctx, final int titleId, final int msgId,
                                    final Runnable action) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                if (titleId != 0) {
                    builder.setTitle(titleId);
                }
                if (msgId != 0) {
                    builder.setMessage(msgId);
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (action != null) {
                            action.run();
                        }
                    }
                })
                .show();
            }
        });
    }

    /**
     * Shows the required-fields notice under the app name as title; the empty listener means OK
     * only closes the dialog.
     */
    public static void displayFillFieldsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.fill_required_fields)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shows the title-only dialog only when the adapter exists, holds no items and title is a
     * non-zero resource id; in every other case nothing happens.
     */
    public static void showEmptySearchDialog(ListAdapter adapter, final MainFragmentActivity activity,
                                              final int title) {
        if (adapter != null) {
            if (adapter.isEmpty() && title != 0) {
                showInfoDialog(activity, title);
            }
        }
    }
}
