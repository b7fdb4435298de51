/*
 * Shows an order-success alert as soon as it is constructed, filling the confirmation_thankYou
 * string with the logged user's full name and the order number. Each button dismisses the dialog,
 * clears the current stack through TabDependentBackStackManager and opens a fragment in a given
 * tab: OK goes to the orders list, the contact button to the account screen.
 */
package com.qualevio.hempelcd.ui;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.viewmakers.ViewHelper;

public class InfoDialog {
    private AlertDialog dialog;
    private MainFragmentActivity ctx;

    /**
     * The constructor both builds and shows the dialog; ctx is set before
     * setOrderDeliveryInfoDialog because the message lookup passes it to ViewHelper.
     */
    public InfoDialog(Order order, MainFragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ctx = activity;

        setOrderDeliveryInfoDialog(order, builder);

        dialog = builder.create();
        dialog.show();
    }

    private void setOrderDeliveryInfoDialog(Order order, final AlertDialog.Builder builder) {

        Log.d("InfoDialog",order.toString());
        builder.setTitle(R.string.order_success);
        builder.setMessage(
                ViewHelper.insertValue(
                        new String[]{
                                User.getLoggedUser().getInfo().getFullName(),
                                String.valueOf(order.orderNumber)
                        },
                        R.string.confirmation_thankYou, ctx)
        );
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                redirect(dialog, OrdersViewFragment.class, CustomTabManager.DefaultTabs.ORDERS.toString());
            }
        });

        builder.setNegativeButton(R.string.contact_us_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redirect(dialog, AccountFragment.class, CustomTabManager.DefaultTabs.ACCOUNT.toString());
            }
        });

    }

    public void redirect(DialogInterface dialog, Class<? extends CustomFragment> fragment,
                                       String tabTag) {
        dialog.dismiss();
        // Order of steps: the dialog is dismissed first, then the current stack is reset, then the
        // target fragment starts in the tab named by tabTag.
        TabDependentBackStackManager.getInstance().clearCurrentStack(1);
        TabDependentBackStackManager.getInstance().startFragment(fragment, tabTag);
    }

    /**
     * Callers keep no reference; constructing the instance is enough to show the dialog.
     */
    public static void display(Order order, MainFragmentActivity activity) {
        new InfoDialog(order, activity);
    }

}
