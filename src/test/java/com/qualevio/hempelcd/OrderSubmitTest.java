/*
 * Places orders from the basket summary against the stub server and checks either the request the
 * server stored or that nothing was sent. Each test changes the server's data first, so the app
 * downloads the change at login. It then logs the buyer in, puts the primer in the basket and goes
 * to the summary through OrderingTestBase. The first test follows a whole order: the summary
 * totals, the stored order's fields, the orders list and the emptied basket. The other two check
 * that a missing address, order number or terms acceptance blocks the request.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

public class OrderSubmitTest extends OrderingTestBase {

    @Test
    public void basketIsOrderedAsShownAndListed() {
        logInBuyer();
        addToBasket(PRIMER, 2, R.string.dialog_button_go_to_basket);
        ((TextView) line(PRIMER).findViewById(R.id.product_units_count)).setText("3");
        idle();
        click(string(R.string.go_to_summary));
        // 55.50 is 3 units at 18.50 each; the total of 80.50 adds the handling fee of 25.00 that
        // the stored order shows.
        assertEquals("55.50", text(activity.findViewById(R.id.short_summary), R.id.summary_subtotal_units));
        assertEquals("80.50", text(activity.findViewById(R.id.short_summary), R.id.summary_total_amount));

        activity.findViewById(R.id.summary_place_of_delivery_value).performClick();
        idle();
        clickItem("Warehouse");
        click(string(R.string.select));
        // The chosen address is read from the decor view, so the check searches the whole window.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.summary_place_of_delivery_value).contains("Magazynowa 4"));
        ((TextView) activity.findViewById(R.id.comment)).setText("Ring twice");
        ((CheckBox) activity.findViewById(R.id.summary_check)).setChecked(true);
        click(string(R.string.place_order));
        // The account numbers the order itself: it is 00003, following the two orders the server
        // already held.
        waitForText("Thank you, Jan Nowak. Your order 00003 has been received.");

        // Index 2 is the new order, appended after the two held before.
        JsonObject order = server.user(USER).orders.get(2);
        JsonObject line = order.getAsJsonArray("orderLines").get(0).getAsJsonObject();
        assertEquals(101, line.get("productSkuId").getAsInt());
        assertEquals(3, line.get("items").getAsInt());
        assertEquals(3.0, line.get("totalQuantity").getAsDouble(), 0);
        assertEquals(55.5, line.get("totalPrice").getAsDouble(), 0);
        assertEquals(3, order.get("totalUnits").getAsInt());
        assertEquals(3.0, order.get("totalQuantity").getAsDouble(), 0);
        // The weights are sums of doubles, so they are compared with a small tolerance: 4.5 gross
        // and 3.9 net over 3 units, that is 1.5 and 1.3 each.
        assertEquals(4.5, order.get("totalGrossWeight").getAsDouble(), 1e-9);
        assertEquals(3.9, order.get("totalNetWeight").getAsDouble(), 1e-9);
        assertEquals(80.5, order.get("totalPayment").getAsDouble(), 0);
        assertEquals(25.0, order.get("handlingFee").getAsDouble(), 0);
        assertEquals("Magazynowa 4", order.get("deliveryAddress").getAsString());
        assertEquals("Ewa Kowalska", order.get("deliveryFullName").getAsString());
        assertEquals("Ring twice", order.get("orderInfo").getAsString());
        // No key of the first recorded request may equal "Deliveryid", compared without regard to
        // case.
        for (String key : server.orderRequests.get(0).keySet())
            assertFalse("local address id sent as " + key, key.equalsIgnoreCase("Deliveryid"));

        // Closing the thanks dialog leads to the orders list, where the new order and its total in
        // the account currency appear.
        click(string(R.string.dialog_button_ok));
        waitForText("00003");
        assertTrue(shows("EUR 80.50"));
        click("00003");
        // The opened order shows the same subtotal and total as the summary did before it was
        // placed.
        assertEquals("55.50", text(activity.findViewById(R.id.short_summary), R.id.summary_subtotal_units));
        assertEquals("80.50", text(activity.findViewById(R.id.short_summary), R.id.summary_total_amount));
        // Tab 2 is the basket, which placing the order has emptied.
        tab(2);
        assertTrue(texts().contains("Your basket is empty.\nBrowse the assortment"));
    }

    /** With no address chosen, the place of delivery turns red and nothing is sent, though the account numbers orders itself. */
    @Test
    public void orderWithoutAddressIsRefused() {
        // With no default address, the summary opens with no place of delivery chosen.
        server.user(USER).addresses.get(0).addProperty("isDefault", false);
        logInBuyer();
        addToBasket(PRIMER, 1, R.string.dialog_button_go_to_basket);
        click(string(R.string.go_to_summary));
        ((CheckBox) activity.findViewById(R.id.summary_check)).setChecked(true);
        click(string(R.string.place_order));
        // No order request reaches the server while the address is missing.
        assertEquals(0, server.orderRequests.size());
        TextView address = activity.findViewById(R.id.summary_place_of_delivery_value_empty);
        // The missing place of delivery shows as a red hint on the field that stands in when it is
        // empty.
        assertEquals(activity.getColor(R.color.red_text_color), address.getCurrentHintTextColor());
    }

    /** The order number (when the account doesn't number orders) and the terms are required; the terms link opens them. */
    @Test
    public void formRefusesMissingNumberOrTerms() {
        // With numbering off, the summary asks for an order number typed by the buyer.
        server.user(USER).account.addProperty("autoIncrementOrderNumber", false);
        logInBuyer();
        addToBasket(PRIMER, 1, R.string.dialog_button_go_to_basket);
        click(string(R.string.go_to_summary));

        CheckBox terms = activity.findViewById(R.id.summary_check);
        Spanned label = (Spanned) terms.getText();
        // The first clickable span in the checkbox label is fired directly, as a tap on the link
        // would be.
        label.getSpans(0, label.length(), ClickableSpan.class)[0].onClick(terms);
        idle();
        waitForText("Conditions of sale");
        activity.onBackPressed();
        idle();

        // The checkbox is looked up again after the back press, so the test works on the view the
        // summary now shows.
        terms = activity.findViewById(R.id.summary_check);
        terms.setChecked(true);
        // Terms accepted but no number: this attempt is refused, and so is the next one, with a
        // number but the terms unchecked.
        click(string(R.string.place_order));
        ((TextView) activity.findViewById(R.id.order_number)).setText("PO-17");
        terms.setChecked(false);
        click(string(R.string.place_order));
        // Neither of the two refused attempts sent a request.
        assertEquals(0, server.orderRequests.size());

        terms.setChecked(true);
        click(string(R.string.place_order));
        waitForText("Thank you, Jan Nowak. Your order PO-17 has been received.");
        // The typed number is stored with the order instead of one made by the account.
        assertEquals("PO-17", server.user(USER).orders.get(2).get("orderNumber").getAsString());
    }
}
