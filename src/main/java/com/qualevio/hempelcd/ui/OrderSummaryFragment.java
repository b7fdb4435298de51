/*
 * Shows one order as a header, one row per basket element and a footer, either read-only for an
 * existing order or editable as the confirmation step before submitting. init loads the order by
 * the "DATA" id and, when editable, starts from the default delivery address. initView builds the
 * rows, and onResume applies an address picked elsewhere and refills the header. The header view,
 * currentDeliveryData and the order object are shared by these steps, and onPause reads the order
 * number back from the header. The buy button copies the comment and number into the order,
 * validates them and submits the order; on success it clears the basket and the back stack.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Basket;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FragmentResult;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.ServerDialogs;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.framework.SummaryCheckboxManager;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.viewmakers.OrderElementViewMaker;
import com.qualevio.hempelcd.viewmakers.OrderViewMaker;
import com.qualevio.hempelcd.viewmakers.ViewHelper;

import java.sql.SQLException;

import pl.zennevik.dialogdisplay.TextViewValidator;

public class OrderSummaryFragment extends CustomFragment {

    private static final String TAG = "OrderSummaryFragment";

    private ScrollView sv;
    private View bottom;

    private View header;
    private Order order;

    /**
     * Taken from the READ_ONLY argument; when true, editing controls are hidden, the title and tab
     * change, and no address is chosen.
     */
    private boolean readOnly;

    /**
     * Id of the chosen delivery address; 0 means none, so getAddressDetails leaves the order's
     * delivery data unchanged. In read-only mode init never sets it, so it stays 0.
     */
    private int currentDeliveryData;
    private SummaryCheckboxManager summaryCheckboxManager;

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle arguments) {
        try {
            // On SQLException only the stack trace is printed and order stays null.
            order = DatabaseManager.dao(Order.class).queryForId(arguments.getInt("DATA"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        readOnly = arguments.getBoolean("READ_ONLY", false);
        if (!readOnly) {
            // An address picked later in onResume replaces this default.
            currentDeliveryData = DatabaseQueries.getDefaultAddress().id;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setOrderNumber();
        clearCurrentQuery();
        // A result of type "address" carries the id picked in AddressListFragment; it is stored in
        // both the field and the order, so later getAddressDetails calls keep applying it.
        FragmentResult fragmentResult = ctx.getFragmentResult();
        if (fragmentResult != null) {
            if (fragmentResult.fragmentResultType.equals("address")) {
                currentDeliveryData = (int) fragmentResult.fragmentResult;
                order.setDeliveryData((int) fragmentResult.fragmentResult);
            }
        }
        // Only the editable header is refilled; the read-only small view shows the stored order as
        // built.
        if (header != null && !readOnly) {
            setHeaderValues(header);
            refreshAddress(header, getAddressDetails(order));
        }
    }

    private void clearCurrentQuery() {
        User.clearCurrentQuery();
    }

    private void setOrderNumber() {
        Bundle arguments = getArguments();
        // onPause stores the typed number in the arguments, so text entered before leaving is
        // restored on return; an empty string means nothing was stored.
        String orderNumber = arguments.getString("orderNumber", "");
        if (!TextUtils.isEmpty(orderNumber)) {
            order.orderNumber = orderNumber;
            TextView number = header.findViewById(R.id.order_number);
            number.setText(orderNumber);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!readOnly) {
            // Keeps the typed order number across pause and resume through the arguments bundle,
            // which setOrderNumber reads back.
            TextView number = header.findViewById(R.id.order_number);
            Bundle arguments = getArguments();
            arguments.putString("orderNumber", number.getText().toString());
        }
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.order_summary_layout;
    }

    @Override
    protected void initView(View view) {
        // The rows are added first, so the view handed to SummaryCheckboxManager already holds the
        // header and footer.
        initItems();
        addViewToListener(R.id.buy_button);
        summaryCheckboxManager = new SummaryCheckboxManager(ctx, (ViewGroup) view);
        sv = (ScrollView) view;
    }

    private void initItems() {
        LinearLayout container = getContainer();
        // Clears earlier rows so that building the view again does not duplicate them.
        container.removeAllViews();
        View header = getHeaderView();

        container.addView(header);
        Basket b = order.getProductBasket();
        for (int i = 0; i < b.size(); i++) {
            Basket.BasketElement el = b.getElementAt(i);
            View ordersElementView = OrderElementViewMaker.makeView(ctx.getLayoutInflater(), null, el, ctx, false, readOnly);
            container.addView(ordersElementView);
            View divider = ordersElementView.findViewById(R.id.divider);
            // Hides only the last row's divider; with 3 elements, indices 0 and 1 keep theirs and
            // index 2 does not.
            Utils.setVisibleOrInvisible(divider, !(i == b.size() - 1));
        }

        container.addView(getFooterView());
    }

    private View makeSeparator() {
        return LayoutInflater.from(ctx).inflate(R.layout.separator, null);
    }

    @Override
    protected int getTitleResource() {
        return (readOnly) ? R.string.order_summary_title : R.string.order_confirmation_title;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
    }

    protected View getFooterView() {
        bottom = ctx.getLayoutInflater().inflate(R.layout.order_summary_footer, null);
        bottom.findViewById(R.id.summary_popup).setVisibility(View.GONE);
        View shortSummary = bottom.findViewById(R.id.short_summary);

        Utils.fillSummaryWithData(shortSummary, order, readOnly);

        // Unplaced orders hide the please-note text, while placed orders hide the freight charge
        // box instead.
        if (!OrderViewMaker.isPlaced(order)) {
            shortSummary.findViewById(R.id.please_note).setVisibility(View.GONE);
        } else {
            shortSummary.findViewById(R.id.freight_charge_box).setVisibility(View.GONE);
        }


        // The small delivery box appears only when the order carries a handling fee.
        if (noHandlingFee()) {
            shortSummary.findViewById(R.id.small_delivery_box).setVisibility(View.GONE);
        }

        bottom.setBackgroundResource(R.color.white_theme_color);
        bottom.findViewById(R.id.container).setBackgroundResource(R.color.white_theme_color);

        String orderComment = order.getOrderDetails().info;
        // Read-only mode hides the buy button, the checkbox, the additional charge and the
        // editable comment, and shows the comment in the lower container only if it is non-empty.
        if (readOnly) {
            bottom.findViewById(R.id.additional_address_field).setVisibility(View.VISIBLE);

            goneIfReadOnly(bottom.findViewById(R.id.buy_button));
            TextView commentView = bottom.findViewById(R.id.comment);
            bottom.findViewById(R.id.additional_charge).setVisibility(View.GONE);

            commentView.setInputType(InputType.TYPE_NULL);
            commentView.setHint("");

            goneIfReadOnly(bottom.findViewById(R.id.summary_check));
            refreshAddress(bottom, getAddressDetails(order));

            bottom.findViewById(R.id.comment_container).setVisibility(View.GONE);

            if (Strings.isEmpty(orderComment)) {
                bottom.findViewById(R.id.comment_container_lower).setVisibility(View.GONE);
            }

            ((TextView) bottom.findViewById(R.id.comment_lower)).setText(orderComment);
        } else {
            // Editable mode hides the lower comment copy; Utils decides whether an additional cost
            // is shown.
            bottom.findViewById(R.id.additional_address_field).setVisibility(View.GONE);
            bottom.findViewById(R.id.comment_container_lower).setVisibility(View.GONE);


            Utils.showAdditionalCostIfNeeded(bottom, order, ctx);
        }

        // The comment field is prefilled in both modes, so a later saveOrderComment keeps an
        // existing comment.
        TextView commentView = bottom.findViewById(R.id.comment);
        if (!TextUtils.isEmpty(orderComment)) {
            commentView.setText(orderComment);
        }
        return bottom;
    }

    private boolean noHandlingFee() {
        return order.getHandlingFee() == null;
    }

    /**
     * Shows either the filled address view or the empty placeholder; the placeholder's text is
     * also what the address validator checks.
     */
    private void refreshAddress(View container, String addressDetails) {
        View notEmpty = container.findViewById(R.id.summary_place_of_delivery_value);
        View empty = container.findViewById(R.id.summary_place_of_delivery_value_empty_container);
        // Text made only of separators counts as empty; with every field empty, getAddressDetails
        // gives six "<br>" and nothing else.
        boolean visible = !addressDetails.replace("<br>", "").isEmpty();
        String value = (visible) ? addressDetails : "";
        Utils.setVisibleOrGone(notEmpty, visible);
        Utils.setVisibleOrGone(empty, !visible);
        ViewHelper.setText(container, R.id.summary_place_of_delivery_value, value);
        TextView emptyAddress = container.findViewById(R.id.summary_place_of_delivery_value_empty);
        // The placeholder gets the address text or "", so the non-empty validator passes only when
        // an address exists.
        if (emptyAddress != null) {
            emptyAddress.setText(value);
        }

    }

    /**
     * Applies currentDeliveryData to the order first, then joins the fields with <br>. Company
     * "Acme", address "Main 1", postal "12-345", city "Town", no state, country "PL" and mobile
     * "123" give "Acme<br><br>Main 1<br>12-345 Town<br>PL<br><br>123".
     */
    private String getAddressDetails(Order order) {
        if (currentDeliveryData != 0) {
            order.setDeliveryData(currentDeliveryData);
        }
        String country = Utils.getCountry(order.getDelivery());
        String state = order.getDelivery().state;
        return String.format("%s<br><br>" +
                        "%s<br>" +
                        "%s%s%s<br>" +
                        "%s%s%s<br><br>" +
                        "%s",
                str(order.getDelivery().companyName),
                str(order.getDelivery().address),
                str(order.getDelivery().postalCode), (Strings.isEmpty(order.getDelivery().postalCode) ? "" : " "), str(order.getDelivery().city),
                str(state), (Strings.isEmpty(country) || Strings.isEmpty(state)) ? "" : ", ", str(country),
                str(order.getDelivery().mobile));
    }

    private String str(String s) {
        // Both null and the literal text "null" become "", so neither shows in the address.
        return s == null || s.equals("null") ? "" : s;
    }

    private void goneIfReadOnly(View view) {
        if (readOnly)
            view.setVisibility(View.GONE);
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        // Reads the flag from the arguments itself, so the result does not depend on init having
        // run. Read-only views belong to the orders tab; the confirmation view belongs to none.
        readOnly = getArguments().getBoolean("READ_ONLY", false);
        return (readOnly) ? CustomTabManager.DefaultTabs.ORDERS : CustomTabManager.DefaultTabs.NONE;
    }

    protected View getHeaderView() {
        // The read-only header is the small order view and is also kept in header.
        if (readOnly) {
            View smallView = OrderViewMaker.makeSmallView(ctx.getLayoutInflater(), order, R.layout.order_small_layout);
            setQualevioNumberDisplay(smallView);
            header = smallView;
            return smallView;
        } else {
            View headerView = ctx.getLayoutInflater().inflate(R.layout.order_summary_header, null);
            return setHeaderValues(headerView);
        }
    }

    /**
     * Called from getHeaderView and again on each onResume, so the address, click targets and
     * validators are rebuilt every time. A star marks the order number as required unless the
     * account numbers orders automatically.
     */
    private View setHeaderValues(View headerView) {
        Utils.enableHintAnimationAtStart((TextInputLayout) headerView.findViewById(R.id.order_number_layout));
        refreshAddress(headerView, getAddressDetails(order));
        addViewToListener(headerView.findViewById(R.id.summary_place_of_delivery_value));
        addViewToListener(headerView.findViewById(R.id.summary_place_of_delivery_value_empty));

        User user = User.getLoggedUser();
        if (!user.getInfo().isAutoIncrementOrderNumber()) {
            TextView orderNumber = headerView.findViewById(R.id.order_number);
            Utils.addStar(orderNumber);
        }
        setTextValidators(headerView);

        this.header = headerView;
        return headerView;
    }

    private void setQualevioNumberDisplay(View header) {
        // Placed orders hide the input and its divider; otherwise the stored id is shown.
        if (OrderViewMaker.isPlaced(order)) {
            header.findViewById(R.id.qualevio_input).setVisibility(View.GONE);
            header.findViewById(R.id.divider_above_qualevio_input).setVisibility(View.GONE);
        } else {
            TextView qualevioText = header.findViewById(R.id.qualevio_number);
            qualevioText.setText(order.qualevioId);
        }
    }

    @Override
    public void fragmentOnClick(View clickedView, Cont<Class<? extends CustomFragment>> destActivity, Bundle addInfo) {
        switch (clickedView.getId()) {
            case R.id.summary_place_of_delivery_value:
            case R.id.summary_place_of_delivery_value_empty:
                // Both address views open the address list in select-only mode; onResume handles
                // the returned "address" result.
                destActivity.value = AddressListFragment.class;
                addInfo.putBoolean("OnlySelect", true);
                addInfo.putString("tab", CustomTabManager.DefaultTabs.BASKET.toString());
                addInfo.putString("title", ctx.getString(R.string.delivery_address));
                break;
            case R.id.buy_button:
                // Returns early while the connection dialog is shown or on a repeated tap.
                if (ctx.getConnectionStateReceiver().showDialogOrReturnFalse())
                    return;
                if (ServerDialogs.isDoubleClick())
                    return;
                // The comment and number are copied into the order before validation, so they stay
                // on it even if validation fails.
                saveOrderComment();
                saveOrderQualevioId();
                // Evaluated before the checkbox check, so when the validators pass the order
                // number is saved even if the checkbox is invalid.
                boolean numberFilled = isNumberFilled();
                if (summaryCheckboxManager.isValid() && numberFilled) {
                    savePaymentType();

                    OrdersManager ordersManager = User.getOrdersManager();

                    ordersManager.submitOrder(getActivity(), order, new OnDataDownloadedListener<Order>() {
                        @Override
                        public void onDataDownloadedSuccess(final Order result, JsonObject raw) {
                            // A null result returns without dismissing dialogs or clearing the
                            // basket.
                            if (result == null) {
                                Log.d(TAG, "Result is null");
                                return;
                            }
                            Services.getDialogs().dismiss(true);
                            InfoDialog.display(result, ctx);

                            // After success the stack is reset, the returned order is stored
                            // locally with its adjusted time, and the basket and its counter are
                            // cleared.
                            TabDependentBackStackManager.getInstance().clearCurrentStack(0);

                            result.adjustTimeZone();
                            result.save();

                            User.clearBasket();
                            ctx.refreshBasketCount();
                        }

                        @Override
                        public void onDataDownloadedRaw(JsonObject raw, int httpStatusCode, boolean success) {
                        }
                    });
                } else {
                    // Releases the double-click guard so buy can be tapped again after failed
                    // validation.
                    ServerDialogs.getCurrentInstance().releaseClick();
                }
                break;
        }
    }

    @Override
    public String getFlurryTag() {
        return (readOnly) ? "Order summary" : "Order confirmation";
    }

    private void saveOrderComment() {
        TextView comment = fragmentView.findViewById(R.id.comment);
        order.getOrderDetails().info = comment.getText().toString();
    }

    private void saveOrderQualevioId() {
        TextView qualevioNumber = header.findViewById(R.id.order_number);
        order.orderNumber = qualevioNumber.getText().toString();
    }

    /**
     * Returns false only when a validator fails. Otherwise it returns true, and for manually
     * numbered accounts it also stores the typed number and saves the order.
     */
    private boolean isNumberFilled() {
        if (!inputValidator.isValid())
            return false;
        User user = User.getLoggedUser();
        if (user.getInfo().isAutoIncrementOrderNumber())
            return true;
        EditText qualevioNumber = header.findViewById(R.id.order_number);
        order.orderNumber = qualevioNumber.getText().toString();
        order.save();
        return true;
    }

    private void savePaymentType() {
        order.paymentType = 1;
        order.save();
    }

    private void setTextValidators(View headerView) {
        EditText customerNumber = headerView.findViewById(R.id.order_number);
        TextView addressEmpty = headerView.findViewById(R.id.summary_place_of_delivery_value_empty);

        TextViewValidator.EditTextValidatorBuilder tvv = new TextViewValidator.EditTextValidatorBuilder();

        // An automatically numbered account types no number; the address is checked for every one.
        if (!User.getLoggedUser().getInfo().isAutoIncrementOrderNumber())
            tvv.add(customNonEmptyValidator(customerNumber, "", Utils.getColor(ctx, R.color.red_text_color)));
        tvv.add(customNonEmptyValidator(addressEmpty, "", Utils.getColor(ctx, R.color.red_text_color)));

        inputValidator = tvv.build();
    }

    /**
     * Passes only non-null, non-empty text; on failure it scrolls to the top, where the header
     * fields are, so the marked field is visible.
     */
    public TextViewValidator customNonEmptyValidator(TextView textField,
                                                     final String message,
                                                     int color) {
        Log.d(TAG, textField.toString());
        return new TextViewValidator(textField, new TextViewValidator.Validator() {
            @Override
            public boolean isValid(String text) {
                boolean valid = text != null && !text.isEmpty();
                if (!valid) {
                    sv.scrollTo(0, 0);
                }
                return valid;
            }

            @Override
            public String getErrorMessage() {
                return message;
            }
        }, color);
    }

    private LinearLayout getContainer() {
        return fragmentView.findViewById(R.id.container);
    }
}
