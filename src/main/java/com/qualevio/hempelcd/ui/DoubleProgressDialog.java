package com.qualevio.hempelcd.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.qualevio.hempelcd.R;

/*
Custom dialog that has two progress bars with different max values
 */
public class DoubleProgressDialog {

    private static final String TAG = "DoubleProgressDialog";

    private ProgressBar first;
    private ProgressBar second;
    private AlertDialog alertDialog;
    private int currentFirst;
    private int currentSecond;
    private int secondMax;

    private Activity ctx;
    private Runnable onSuccess;

    /**
     * Creates and displays a double progress dialog
     *
     * @param ctx mainActivity of the app, required in order to create the dialog and button onClick listener
     * @param success function that needs to run when progress is successful, can be null
     * @param firstMax max value of the first progress bar
     * @param secondMax max value of the second progress bar
     * @param show if true, alert dialog is displayed immediately until the next method call hide
     */
    public void display(Activity ctx, Runnable success, int firstMax, int secondMax, boolean show)
    {
        // Each display resets the callback and both counters, so one instance can run several
        // times.
        onSuccess = success;
        currentFirst = 0;
        currentSecond = 0;
        this.secondMax = secondMax;

        this.ctx = ctx;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        View view = ctx.getLayoutInflater().inflate(R.layout.double_progress_dialog, null);

        first = view.findViewById(R.id.first);
        second = view.findViewById(R.id.second);

        first.setMax(firstMax);
        second.setMax(secondMax);

        builder.setView(view);
        builder.setTitle(R.string.app_name);

        // The dialog is not cancelable, so only hide() closes it, either from a caller or when
        // onProgress completes.
        builder.setCancelable(false);

        alertDialog = builder.create();

        if (show) {
            alertDialog.show();
        }
    }

    /**
     * Hides the dialog on the UI thread, can be called from any thread
     */
    public void hide()
    {
        Log.d(TAG, "Hiding dialog");
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This hides rather than dismisses; the next display builds a new AlertDialog.
                alertDialog.hide();
            }
        });
    }

    /*
    Increments the progress in the dialog and closes the dialog if all progresses complete,
    if progress is finished and success is defined, success is run on success
     */
    public synchronized void onProgress(int currentFirst, int currentSecond)
    {
        // -1 leaves that counter unchanged. Any other value is added as an increment, not set as a
        // total.
        if (currentFirst != -1)
            this.currentFirst += currentFirst;

        if (currentSecond != -1)
            this.currentSecond += currentSecond;

        Log.d(TAG, this.currentSecond + " / " + secondMax);

        first.setProgress(this.currentFirst);
        second.setProgress(this.currentSecond);

        // Only the second counter decides completion, and it must hit secondMax exactly. With
        // secondMax 5 and steps of 2 the counter goes 2, 4, 6 and never completes.
        if (this.currentSecond == secondMax)
        {
            // onSuccess is queued on the UI thread before hide() queues its own runnable.
            if (onSuccess != null)
                ctx.runOnUiThread(onSuccess);

            hide();
        }
    }

    /**
     * Sets the max value of the first progress bar
     */
    public void setFirstMax(int max)
    {
        // This does not reset currentFirst or the progress already shown.
        first.setMax(max);
    }
}
