/*
 * Shows the count from a CountFun as the text of a TextView each time refresh is called.
 */
package com.qualevio.hempelcd.helpers;

import android.view.View;
import android.widget.TextView;

public class ViewWithCountManager {

    private final TextView view;
    private final CountFun fun;

    public ViewWithCountManager(TextView t, CountFun fun) {
        view = t;
        this.fun = fun;
    }

    public void refresh(){
        int bCount = fun.getCount();
        // A negative count leaves the view as it was, and zero hides the view while keeping its
        // layout space.
        if (bCount >= 0) {
            view.setText(String.valueOf(bCount));
            view.setVisibility(bCount == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public interface CountFun{
        int getCount();
    }
}
