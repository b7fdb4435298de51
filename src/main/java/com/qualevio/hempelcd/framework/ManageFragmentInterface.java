package com.qualevio.hempelcd.framework;

import android.os.Bundle;

import com.qualevio.hempelcd.ui.CustomFragment;

/**
 * Lets a fragment ask its host to show another fragment or close the app.
 */
public interface ManageFragmentInterface {
    /** Start the given fragment. */
    void startFragment(CustomFragment fragment, Bundle bundle);

    /** Close application. */
    void closeApp();
}
