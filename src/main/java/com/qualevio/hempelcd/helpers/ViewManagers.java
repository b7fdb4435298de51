/*
 * Links the minus and plus buttons and the count field of one basket row to a UnitListener, which
 * keeps the row's unit count, quantity, cost and the order total in step. setUnitsListener finds
 * the row's views, attaches one listener to both buttons and to the text field, and renders once.
 * The count lives in a one-element array that the listener and its removal dialog share. Clicks
 * and typed input both end by saving the basket element and recomputing the total through
 * refreshTotalPrice.
 */
package com.qualevio.hempelcd.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Basket;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.ui.BasketFragment;
import com.qualevio.hempelcd.ui.CustomFragment;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public class ViewManagers {

    public static UnitListener setUnitsListener(Basket.BasketElement element, ProductSku sku,
                                                ViewGroup view, int quantity,
                                                TextView totalPrice, BasketFragment fragment,
                                                BasketFragment.BasketAdapter basketAdapter,
                                                CustomFragment callback) {
        // A one-element array that the listener holds by reference, so the listener and the
        // removal Runnable read and write the same slot.
        final int[] q = {quantity};
        EditText unitsCount = (EditText) view.findViewById(R.id.product_units_count);
        TextView totalQuantity = (TextView) view.findViewById(R.id.product_quantity_value);
        TextView totalCost = (TextView) view.findViewById(R.id.product_cost_value);

        UnitListener listener =
            new UnitListener(totalPrice, q, unitsCount, totalQuantity, sku, totalCost, element,
                    fragment, basketAdapter, callback);
        view.findViewById(R.id.unit_choose_less).setOnClickListener(listener);
        view.findViewById(R.id.unit_choose_more).setOnClickListener(listener);
        // A null view skips changeCount, so this call only renders the starting values and saves
        // the element without changing the count.
        listener.onClick(null);

        return listener;
    }

    /**
     * Shows the basket item total plus the handling fee; for example, 120.0 and a fee of 5.0 give
     * 125.0. A null view is ignored.
     */
    public static void refreshTotalPrice(TextView totalPrice) {
        if (totalPrice != null) {
            totalPrice.setText(Utils.doubleToString(
                    User.getBasket().getTotalCount() + DatabaseQueries.getHandlingFeeValue()));
        }
    }

    public static class UnitListener implements View.OnClickListener, TextWatcher,
            View.OnFocusChangeListener {

        private static final String TAG = "UnitListener";
        /**
         * Index 0 is the current unit count; changes made in this class never take it below 1.
         */
        private final int[] quantity;
        private final TextView unitsCount;
        private final TextView totalPrice;
        private ProductSku sku;
        private final TextView totalCost;
        private final Basket.BasketElement element;
        private BasketFragment callback;
        private BasketFragment.BasketAdapter basketAdapter;
        private final TextView totalQuantity;
        private boolean quantityWithUnits;
        private boolean unitsWithUnit;
        /**
         * The last text handled by afterTextChanged, used to skip repeated callbacks for the same
         * text.
         */
        String previousValue;
        /**
         * Set just before the listener rewrites the field itself, so the callback that this
         * rewrite triggers is skipped once.
         */
        boolean ignoreChange;
        private String flurryTag;

        public void setSku(ProductSku sku) {
            this.sku = sku;
        }

        public UnitListener(TextView totalPrice, int[] quantity, EditText unitsCount,
                            TextView totalQuantity, ProductSku sku, TextView totalCost,
                            Basket.BasketElement element, BasketFragment callback,
                            BasketFragment.BasketAdapter basketAdapter,
                            CustomFragment fragment) {
            this.totalPrice = totalPrice;
            this.quantity = quantity;
            this.unitsCount = unitsCount;
            this.totalQuantity = totalQuantity;
            this.sku = sku;
            this.totalCost = totalCost;
            this.element = element;
            this.callback = callback;
            this.basketAdapter = basketAdapter;
            this.flurryTag = fragment.getFlurryTag();
            unitsCount.addTextChangedListener(this);
            unitsCount.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a SKU there is no size or price to compute from, so the whole click is
            // ignored, count change included.
            if (sku == null) {
                return;
            }
            changeCount(v);
            updateViews(true);
            refreshBasketElement();
            refreshTotalPrice(totalPrice);
        }

        private void changeCount(View v) {
            if (v != null) {
                if (v.getId() == R.id.unit_choose_less) {
                    if (quantity[0] == 1 && callback != null) {
                        // Pressing minus at one unit asks before deleting instead of going to
                        // zero; without a callback, that press changes nothing.
                        DialogUtils.showYesNoDialog(callback.getActivity(),
                                R.string.are_you_sure_to_delete_this_item, R.string.remove,
                                R.string.button_cancel, new Runnable() {
                            @Override
                            public void run() {
                                // The position is read while the element is still in the basket,
                                // and the adapter row at that position is removed next.
                                int basketPos = User.getBasket().getPositionOf(element);
                                User.getBasket().remove(element);
                                basketAdapter.removeItem(basketPos);
                                refreshTotalPrice(totalPrice);
                                callback.onItemRemoved();
                                ((MainFragmentActivity) callback.getActivity()).refreshBasketCount();
                                quantity[0] = Math.max(1, 0);
                            }
                        });
                    } else if (quantity[0] > 1) {
                        // Decrements stop at 1, and the element, when present, is changed in step.
                        quantity[0]--;
                        if (element != null) {
                            element.decreaseUnits(null);
                        }
                    }
                } else if (quantity[0] < Integer.MAX_VALUE) {
                    // Any view other than minus counts as plus; the guard above stops the count at
                    // Integer.MAX_VALUE.
                    quantity[0]++;
                    if (element != null) {
                        element.increaseUnits(null);
                    }
                }
                // Logged on every button press, including a minus at one unit where removal is
                // only offered.
                FlurryLogger.logUnitChange(flurryTag);
            }
        }

        /**
         * With updateUnitsCount false the text field is left alone, so afterTextChanged keeps the
         * text being typed.
         */
        private void updateViews(boolean updateUnitsCount) {
            if (updateUnitsCount) {
                unitsCount.setText(String.format("%d", quantity[0]));
            }
            // Quantity is units times pack size, and cost also multiplies by price: 3 units of
            // size 2.5 show 7.5, and at a price of 4 the cost shows 30.
            totalQuantity.setText(
                    textWithUnitDependingOnFlag(quantity[0] * sku.sizeValue, quantityWithUnits));

            totalCost.setText(
                    Utils.doubleToString(sku.getPrice() * sku.sizeValue * quantity[0]));

            // Both callers run refreshTotalPrice right after this, which replaces this text with
            // the basket total plus the handling fee.
            if (totalPrice != null) {
                totalPrice.setText(Utils.doubleToString(
                        User.getBasketOrder().getTotalData().payment));
            }
        }

        private String textWithUnitDependingOnFlag(double value, boolean
                showWithUnit) {
            if (showWithUnit) {
                return Utils.doubleToStringWithUnit(value, sku.unit);
            } else {
                return Utils.doubleToString((value));
            }
        }

        private void refreshBasketElement() {
            if (element != null) {
                // Stores the derived quantity, not the unit count, on the element before saving
                // it.
                element.totalQuantity = quantity[0] * sku.sizeValue;
                element.save();
            }
        }

        /**
         * Chainable setter; when it is true, the quantity text includes the SKU unit.
         */
        public UnitListener setQuantityWithUnits(boolean b) {
            quantityWithUnits = b;
            return this;
        }

        public UnitListener setUnitsWithUnit(boolean b) {
            unitsWithUnit = b;
            return this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }
            final String str = s.toString();
            Log.d(TAG, str);
            // If previousValue is null or not a number, v keeps Integer.MAX_VALUE, whose text
            // can't equal such a previous value, so the early exit below doesn't happen.
            Integer v = Integer.MAX_VALUE;

            try {
                v = Integer.valueOf(previousValue);
            } catch (NumberFormatException e) {
                // keeps the fallback value
            }

            String p = previousValue;

            // Skips the work when the text is unchanged and the previous text was already a plain
            // integer.
            if (p != null && p.equals(str) && v.toString().equals(p)) {
                Log.d(TAG, "equal values, aborting");
                return;
            }

            try {
                // Parsing as Long catches input beyond the int range: for 5000000000 the int value
                // differs, so the previous count is kept, while 0 or a negative number becomes 1.
                Long entered = Long.valueOf(str);
                entered = Math.max(entered, 1);
                int previous = quantity[0];
                quantity[0] = entered.intValue();
                if (quantity[0] != entered) {
                    quantity[0] = previous;
                }
                quantity[0] = Math.max(1, quantity[0]);
                // Unlike the buttons, typed values set the unit count directly on the element and
                // save it.
                if (element != null) {
                    element.setUnits(quantity[0]);
                    element.save();
                }
                Log.d(TAG, str + " q[0] = " + quantity[0] + " editable " + s.toString());

                // Rewrites the field when its text differs from the accepted count; for example,
                // 007 becomes 7 and 0 becomes 1, and ignoreChange keeps that rewrite from being
                // handled again.
                if (quantity[0] != previous && (quantity[0] >= Integer.MAX_VALUE || quantity[0] <= 1) ||
                        !s.toString().equals(String.valueOf(quantity[0]))) {
                    if (!str.trim().isEmpty()) {
                        ignoreChange = true;
                        unitsCount.setText(String.valueOf(quantity[0]));
                    }
                }
                updateViews(false);
                refreshTotalPrice(totalPrice);

            } catch (NumberFormatException e) {
                // Empty or non-numeric text ends up here and leaves the count unchanged, but
                // previousValue still records it.
                e.printStackTrace();
            }
            previousValue = str;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            TextView editText = (TextView) view;

            // Losing focus with a blank field writes 1, which afterTextChanged then applies as the
            // count.
            if (!b && editText.getText().toString().trim().isEmpty()) {
                editText.setText(String.valueOf(1));
            }
        }
    }
}
