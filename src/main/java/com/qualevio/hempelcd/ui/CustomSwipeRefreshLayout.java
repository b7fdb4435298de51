/*
 * A SwipeRefreshLayout whose pull-to-refresh depends on a view set with setScrollableView rather
 * than on its own child. With no view set, canChildScrollUp returns false; otherwise it reports
 * whether that view can still scroll up (direction -1).
 */
package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private View view;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableView(View view) {
        this.view = view;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no scrollable view set, the layout treats its content as already at the top.
        if (view == null)
            return false;
        return view.canScrollVertically(-1);
    }
}
