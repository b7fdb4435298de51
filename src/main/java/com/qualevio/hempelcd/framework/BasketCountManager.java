/*
 * Binds the basket badge TextView to a count function and re-reads that count on each refresh().
 * The count is the logged-in user's basket size, or -1 when nobody is logged in.
 */
package com.qualevio.hempelcd.framework;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.helpers.ViewWithCountManager;

public class BasketCountManager {
    private static final String TAG = "BasketCountManager";
    private ViewWithCountManager man;

    public BasketCountManager(View actionView) {
        View countView = actionView.findViewById(R.id.basket_count);
        initManager(countView);
    }

    public BasketCountManager(MenuItem item) {
        View actionView = item.getActionView();
        initManager(actionView);
    }

    public void initManager(View actionView){
        man = new ViewWithCountManager((TextView) actionView.findViewById(R.id.basket_count), new ViewWithCountManager.CountFun() {
            @Override
            public int getCount() {
                // -1 marks "no user"; ViewWithCountManager decides how that value is displayed.
                if(!User.isLogged())
                    return -1;
                return User.getBasket().size();
            }
        });
    }

    public void refresh(){
        man.refresh();
    }
}
