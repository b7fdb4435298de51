/*
 * Shows how many filters the logged-in user has active, in a badge inside a menu item's action
 * view. Call refresh after the filters change.
 */
package com.qualevio.hempelcd.framework;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.User;

public class FilterCountManager {
    private TextView filterCount;
    private static final String TAG = "FilterCountManager";

    public FilterCountManager(MenuItem item) {
        this.filterCount = item.getActionView().findViewById(R.id.filter_count);
    }

    public void refresh() {
        // With no logged-in user, the badge keeps whatever text and visibility it had.
        if (!User.isLogged()) {
            return;
        }

        int size = User.getLoggedUser().getCurrentFiltering().size();
        this.filterCount.setText(String.valueOf(size));
        // INVISIBLE rather than GONE, so the badge keeps its space in the layout when the count is
        // zero.
        this.filterCount.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
    }


}
