/*
 * Checks a buyer's basket: lines added from the product card, unit changes by button or by typing,
 * removal by swipe or by minus at one unit, and the summary with its handling-fee hint. Prices
 * follow one rule: the primer costs 18.50 per unit, the thinner 9.50, and the stored handling fee
 * is added to the footer total unless the order passes its threshold. Each test changes the basket
 * through views and reads the totals back from text views, with idle letting the updates run
 * first.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

public class BasketTest extends OrderingTestBase {

    @Test
    public void linesFromTheCardChangeWithUnitsAndSummarise() {
        logInBuyer();
        addToBasket(PRIMER, 2, R.string.dialog_button_go_to_basket);
        View line = line(PRIMER);
        // Two primer units: 2 x 18.50 = 37.00 for 2.00 L, so each unit is one litre.
        assertLine(line, "2", "2.00 L", "37.00");
        assertEquals("62.00", footerTotal()); // 37.00 and the stored handling fee of 25.00

        line.findViewById(R.id.unit_choose_more).performClick();
        idle();
        // One more unit: 3 x 18.50 = 55.50, and 55.50 + 25.00 = 80.50.
        assertLine(line, "3", "3.00 L", "55.50");
        assertEquals("80.50", footerTotal());

        units(line, 4);
        assertLine(line, "4", "4.00 L", "74.00");
        assertEquals("99.00", footerTotal());

        click(string(R.string.total));
        View summary = activity.findViewById(R.id.additional_content);
        // For four units the gross weight 6.00 and net weight 5.20 work out at 1.5 and 1.3 per
        // unit; the default fee is waived only above 500.0.
        assertEquals("6.00", text(summary, R.id.summary_total_gross_weight_value));
        assertEquals("5.20", text(summary, R.id.summary_total_net_weight_value));
        assertEquals("4.00", text(summary, R.id.summary_total_quantity_value));
        assertEquals("4.00", text(summary, R.id.summary_total_units));
        assertEquals("74.00", text(summary, R.id.summary_subtotal_units));
        assertEquals("25.00", text(summary, R.id.summary_small_delivery));
        assertEquals("Orders over 500.0 have no handling fee of 25.0.", text(summary, R.id.additional_charge_text));
    }

    /** Swipe and UNDO, then minus at one unit: the list and the basket lose and regain the same lines. */
    @Test
    public void removingLinesAsksOrCanBeUndone() throws Exception {
        logInBuyer();
        addToBasket(PRIMER, 1, R.string.dialog_button_ok);
        activity.onBackPressed();
        addToBasket(THINNER, 1, R.string.dialog_button_go_to_basket);
        // 53.00 less the primer's 18.50 and the 25.00 fee leaves 9.50 for the thinner.
        assertEquals("53.00", footerTotal());

        swipe(line(PRIMER));
        assertFalse(shows(PRIMER));
        // Without the primer: 9.50 + 25.00 = 34.50, and the title counts one line until UNDO
        // restores it.
        assertEquals("34.50", footerTotal());
        assertTrue(shows(string(R.string.basket_title) + " (1)"));
        click("UNDO");
        assertTrue(shows(PRIMER));
        assertEquals("53.00", footerTotal());

        // Minus at one unit asks for confirmation instead of going to zero; cancelling keeps the
        // line.
        line(THINNER).findViewById(R.id.unit_choose_less).performClick();
        idle();
        click(string(R.string.button_cancel));
        assertTrue(shows(THINNER));
        line(THINNER).findViewById(R.id.unit_choose_less).performClick();
        idle();
        assertTrue(shows(string(R.string.are_you_sure_to_delete_this_item)));
        click(string(R.string.remove));
        assertFalse(shows(THINNER));
        assertTrue(shows(PRIMER));
        // Only the primer and the fee remain: 18.50 + 25.00 = 43.50.
        assertEquals("43.50", footerTotal());
        assertEquals(1, basketLineCount());

        swipe(line(PRIMER));
        // Removing the last line hides the list and shows the empty-basket prompt instead.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertTrue(texts().contains("Your basket is empty.\nBrowse the assortment"));
    }

    /** A row that showed the thinner, bound to the primer as scrolling reuses rows, shows the primer's codes. */
    @Test
    public void reusedThinnerRowShowsTheColourCodes() {
        logInBuyer();
        addToBasket(THINNER, 1, R.string.dialog_button_ok);
        activity.onBackPressed();
        addToBasket(PRIMER, 1, R.string.dialog_button_go_to_basket);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = line(THINNER);
        // The thinner has no colour code, so its RAL field is hidden but still takes its place in
        // the layout.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_ral_value).getVisibility());
        // Binding position 1, the primer added second, into the thinner's row does what reuse
        // while scrolling does; the bind must make the fields visible again, not only set their
        // text.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("RAL 9010", text(row, R.id.item_ral_value));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_ral_value).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_qualevio_value).getVisibility());
    }

    /** Typed units count towards a volume threshold: the hint and the fee in the total follow them. */
    @Test
    public void typedUnitsMoveTheVolumeHandlingFeeHint() {
        server.handlingFee = fee("volume", 10, 30);
        logInBuyer();
        addToBasket(PRIMER, 1, R.string.dialog_button_go_to_basket);
        units(line(PRIMER), 8);
        // Eight units stay under the volume threshold of 10: 8 x 18.50 = 148.00, plus the fee of
        // 30, gives 178.00.
        assertEquals("178.00", footerTotal()); // 8 x 18.50 and the fee
        click(string(R.string.total));
        assertEquals("Almost there: orders over 10.0 have no handling fee of 30.0.", hint());

        // The total button toggles the summary, so it is closed before the units change and opened
        // again after.
        click(string(R.string.total));
        units(line(PRIMER), 12);
        // Twelve units pass the threshold, so the total is just 12 x 18.50 = 222.00.
        assertEquals("222.00", footerTotal());
        click(string(R.string.total));
        assertEquals("Your order is over 10.0, so no handling fee of 30.0 is charged.", hint());
    }

    /** Before a handling fee is stored the summary opens with no fee and no hint. */
    @Test
    public void summaryWithoutStoredFeeHasNoHint() {
        server.handlingFee = null; // the fee request fails
        logInBuyer();
        addToBasket(PRIMER, 1, R.string.dialog_button_go_to_basket);
        // Without a stored fee the total is the single unit's 18.50, and the summary's charge row
        // is hidden.
        assertEquals("18.50", footerTotal());
        click(string(R.string.total));
        assertEquals(View.GONE, activity.findViewById(R.id.additional_charge).getVisibility());
    }

    /**
     * Builds a handling-fee object in the form the stub server serves: a type, a threshold and a
     * charge.
     */
    static JsonObject fee(String type, double threshold, double charge) {
        JsonObject fee = new JsonObject();
        fee.addProperty("type", type);
        fee.addProperty("treshold", threshold);
        fee.addProperty("charge", charge);
        return fee;
    }

    private String hint() {
        return text(activity.findViewById(R.id.additional_content), R.id.additional_charge_text);
    }

    private static void assertLine(View line, String units, String quantity, String price) {
        assertEquals(units, text(line, R.id.product_units_count));
        assertEquals(quantity, text(line, R.id.product_quantity_value));
        assertEquals(price, text(line, R.id.product_cost_value));
    }

    /**
     * Sets the unit count as if typed into the field, then idles so the change reaches the line's
     * price and the footer total.
     */
    private static void units(View line, int units) {
        ((TextView) line.findViewById(R.id.product_units_count)).setText(String.valueOf(units));
        idle();
    }

    /**
     * Counts lines held by the adapter rather than rows laid out on screen.
     */
    private int basketLineCount() {
        return ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }
}
