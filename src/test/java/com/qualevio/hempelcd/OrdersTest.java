/*
 * Drives the orders tab: status tabs that split the orders, the search that filters them, and a
 * shipped order's summary. Before login it appends to order 702 a copy of its first line with a
 * new id and a null price, so the test also shows that such a line neither hides nor breaks its
 * order. statusTab clicks a tab of the TabHost and search submits a query to the action bar's
 * SearchView. Both idle the main looper so the screen updates before the asserts.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.StubServer;

public class OrdersTest extends OrderingTestBase {

    @Test
    public void ordersListedBySearchedAndOpened() {
        // The order data is changed under the server's lock, because the server reads it while it
        // answers requests.
        synchronized (server) {
            // A line sent without its price is left out; its order is still listed and opens.
            JsonArray lines = StubServer.find(server.user(USER).orders, 702).getAsJsonArray("orderLines");
            // A deep copy leaves the original line as it was; the new id keeps the copy distinct
            // from it.
            JsonObject priceless = lines.get(0).getAsJsonObject().deepCopy();
            priceless.addProperty("id", 7020);
            priceless.add("totalPrice", JsonNull.INSTANCE);
            lines.add(priceless);
        }
        logInBuyer();
        tab(1);
        // The first status tab starts empty for this buyer.
        waitForText("Placed orders: 0");
        statusTab(1);
        waitForText("00001 | Q-24017");
        // Order 00001 is listed under status tab 1 with its total, while the shipped 00002 appears
        // only under tab 2.
        assertTrue(shows("EUR 185.00"));
        assertFalse(shows("00002 | Q-24002"));
        statusTab(2);
        waitForText("00002 | Q-24002");

        // The fake search item in the menu brings up the real SearchView that search() uses.
        shadowOf(activity).clickMenuItem(R.id.actionBar_fakeSearch);
        idle();
        // "0000" matches both orders, so each status section counts one.
        search("0000");
        assertTrue(shows("Orders in progress: 1") && shows("Shipped orders: 1") && shows("00001 | Q-24017"));
        // A query with an apostrophe matches neither order.
        search("0'0");
        assertFalse(shows("00001 | Q-24017") || shows("00002 | Q-24002"));
        search("00002");
        assertFalse(shows("00001 | Q-24017"));
        click("00002 | Q-24002");

        assertTrue(shows(string(R.string.order_summary_title)));
        assertTrue(shows(string(R.string.order_shipped)));
        assertTrue(shows("Q-24002"));
        assertTrue(shows("Marisol Topcoat 500 MT500") && shows("S 2060-B") && shows("NCS"));
        View summary = activity.findViewById(R.id.short_summary);
        // 115.00 for the lines plus 25.00 delivery gives the total of 140.00.
        assertEquals("115.00", text(summary, R.id.summary_subtotal_units));
        assertEquals("25.00", text(summary, R.id.summary_small_delivery));
        assertEquals("140.00", text(summary, R.id.summary_total_amount));
        assertTrue(text(activity.findViewById(R.id.additional_address_field), R.id.summary_place_of_delivery_value)
                .contains("Magazynowa 4"));
        // A placed order's summary has no buy button.
        assertEquals(View.GONE, activity.findViewById(R.id.buy_button).getVisibility());
    }

    private void statusTab(int index) {
        ((TabHost) activity.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    private void search(String query) {
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.actionBar_search).getActionView())
                .setQuery(query, true);
        idle();
    }
}
