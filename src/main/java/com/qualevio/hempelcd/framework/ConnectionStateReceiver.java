/*
 * Tracks whether the device has an active network by listening to connectivity broadcasts while
 * the activity is resumed. It drives a "no connection" snackbar and a dialog. onResume registers
 * the receiver, creates the view manager, matches the snackbar to the last known state and
 * installs a listener that updates it on each change; onPause unregisters the receiver.
 * setSnackbarVisibility and showDialogOrReturnFalse use the view manager created in onResume, so
 * onResume must run first.
 */
package com.qualevio.hempelcd.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.NoConnectionViewManager;

public class ConnectionStateReceiver extends BroadcastReceiver {
    public static final String TAG = "ConnectionStateReceiver";

    /**
     * Delay in milliseconds before the snackbar is shown after the connection drops.
     */
    private int noConnectionSnackbarDelay = 1500;
    /**
     * Starts true, so nothing is shown before the first broadcast arrives.
     */
    private boolean isConnected = true;
    private NoConnectionViewManager noConnectionViewManager;
    private ConnectionReceiverListener listener;

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    public void setListener(ConnectionReceiverListener listener) {
        this.listener = listener;
    }

    //Getting connection state
    //True if connected, False otherwise
    public boolean isConnected() { return isConnected; }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected.
        isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (listener != null) listener.onNetworkConnectionChanged(isConnected);
    }

    public void onResume(MainFragmentActivity act) {
        act.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //Creating view manager for no connection message
        noConnectionViewManager = new NoConnectionViewManager(act, act.findViewById(R.id.main_frame));
        setSnackbarVisibility(isConnected());
        // Replaces any listener given earlier through setListener.
        listener = new ConnectionReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                setSnackbarVisibility(isConnected);
            }
        };
    }

    public void setSnackbarVisibility(boolean isConnected){
        if (isConnected){
            noConnectionViewManager.hideSnackbar();
        } else {
            //Delay showing the snackbar; show it only if still disconnected
            MainFragmentActivity.getViewToFocus().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ConnectionStateReceiver.this.isConnected)
                        noConnectionViewManager.showSnackbar();
                }
            }, noConnectionSnackbarDelay);
        }
    }

    public void onPause(MainFragmentActivity act) { act.unregisterReceiver(this); }

    //If there is no internet connection, show dialog about it an return true
    //otherwise false
    public boolean showDialogOrReturnFalse(){
        // Returns true only when the dialog was shown, so callers can stop their network action.
        if(!isConnected()){
            noConnectionViewManager.showDialog();
            return true;
        } else {
            return false;
        }
    }
}
