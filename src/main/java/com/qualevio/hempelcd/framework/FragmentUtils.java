/*
 * Empties the back stack of the framework FragmentManager of the given activity.
 */
package com.qualevio.hempelcd.framework;

import android.app.FragmentManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class FragmentUtils {
    private static final String TAG = "FragmentUtils";

    private FragmentActivity ctx;

    public FragmentUtils(FragmentActivity ctx) {
        this.ctx = ctx;
    }

    public void clearStack() {
        Log.d(TAG, "Clearing stack");
        FragmentManager fm = ctx.getFragmentManager();
        // popBackStack is asynchronous, so the count does not shrink during the loop, and one pop
        // is queued for each entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            Log.d(TAG, "Popping ");
            fm.popBackStack();
        }
    }
}
