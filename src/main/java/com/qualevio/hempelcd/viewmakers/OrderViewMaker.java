/*
 * Fills order rows and a compact order summary from Order data. A row's three TextViews are found
 * once and kept in an ElementTag that is stored as the view's tag, so a recycled row passed back
 * into makeView reuses them instead of searching again. The row title is the order number with
 * line breaks removed; orders that are not placed also show qualevioId. The total is formatted
 * with the client's currency. makeSmallView always inflates a new view and reads its values
 * straight from the order.
 */
package com.qualevio.hempelcd.viewmakers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.OrdersManager;

public class OrderViewMaker {

    private static ElementTag makeTagForView(View v) {
        ElementTag tag = new ElementTag();
        tag.orderTotalAmount = (TextView) v.findViewById(R.id.total_amount);
        tag.orderPlacedOn = (TextView) v.findViewById(R.id.order_placed_on);
        tag.title = (TextView) v.findViewById(R.id.title);
        return tag;
    }

    private static void setValuesForView(ElementTag tag, Order order, boolean isAdminRole, Context context) {
        // A null number becomes an empty string, and any "\n" is stripped so the title stays on
        // one line.
        String orderNumber = order.getOrderDetails().number != null ? order.getOrderDetails().number.replace("\n", "") : "";
        if (isPlaced(order)){
            tag.title.setText(orderNumber);
        } else {
            // Orders not yet placed also show qualevioId, e.g. "123 | 456".
            tag.title.setText(String.format ("%s | %s", orderNumber, order.qualevioId));
        }
        tag.orderPlacedOn.setText(getTimeZonedDate(order.orderDetails.placedDate));
        // Payment is shown with two decimals after the currency text, e.g. currency "EUR" and
        // payment 12.5 give "EUR 12.50".
        tag.orderTotalAmount.setText(String.format("%s %.2f", User.getClientDetails().getCurrency(),order.getTotalData().payment));

    }
    public static boolean isPlaced(Order o) {
        if (o.getStatus() == OrdersManager.OrderStatus.PLACED)
            return true;
        else return false;
    }

    /**
     * A tag built here is not attached to the view, so each call on an untagged view repeats the
     * three lookups.
     */
    public static void setValuesForView(View v, Order order, boolean isAdminRole, Context context) {
        ElementTag tag = (ElementTag) v.getTag();
        if (tag == null) {
            tag = makeTagForView(v);
        }
        setValuesForView(tag, order, isAdminRole, context);
    }

    /**
     * A non-null v must carry the ElementTag set by an earlier makeView call, otherwise tag is
     * null and filling the values throws.
     */
    public static View makeView(LayoutInflater inflater, Order order, View v, boolean isAdminRole, int viewID) {
        ElementTag tag;
        if (v == null) {
            // Inflated with no parent; the caller decides where the row is attached.
            v = inflater.inflate(viewID, null);
            tag = makeTagForView(v);
            v.setTag(tag);
        } else {
            tag = (ElementTag) v.getTag();
        }
        setValuesForView(tag, order, isAdminRole, inflater.getContext());
        return v;
    }

    /**
     * Reads order.orderNumber rather than the details number and has no null check, so orderNumber
     * must be set.
     */
    public static View makeSmallView(LayoutInflater inflater, Order order, int viewID) {
        View view = inflater.inflate(viewID, null);
        ((TextView) view.findViewById(R.id.current_status)).setText(order.getStatus().getStrId());
        ((TextView) view.findViewById(R.id.order_number)).setText(order.orderNumber.replace("\n", ""));
        Utils.enableHintAnimationAtStart((TextInputLayout) view.findViewById(R.id.current_status_layout));
        Utils.enableHintAnimationAtStart((TextInputLayout) view.findViewById(R.id.order_number_layout));
        return view;
    }

    /**
     * Returns the placed date string exactly as given.
     */
    private static String getTimeZonedDate(String placedDate) {
        return placedDate;
    }

    private static class ElementTag {
        private TextView orderTotalAmount;
        private TextView orderPlacedOn;
        private TextView title;
    }
}
