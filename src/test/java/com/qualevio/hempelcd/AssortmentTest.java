/*
 * Drives the assortment screen through a stub server: a test may first edit the server's product
 * or brand lists while holding its lock, then logs in and waits for the results counter before
 * acting. Searches are typed into search views, and the "showing N results" and "filter (N)"
 * counters are the checkpoints that show the app reread its data. Product 13 is the template for
 * renamed and copied products, and server.touch is applied to every edited or added object.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.database.SearchQueries;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.ui.ProductSearchFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

public class AssortmentTest extends AppTestBase {

    @Test
    public void searchNarrowsTheListAndPullToRefreshReloads() {
        logIn(USER, PASS);
        // Three products show right after login; typing "marisol" leaves one, and clearing the
        // query brings back all three.
        waitForText(string(R.string.search_showing_results, 3));
        SearchView search = activity.findViewById(R.id.assortment_search);
        search.setQuery("marisol", false);
        waitForText(string(R.string.search_showing_results, 1));
        assertTrue(shows("Marisol Topcoat 500 MT500") && !shows("Nordcoat Primer 100 NP100"));
        search.setQuery("", false);
        waitForText(string(R.string.search_showing_results, 3));

        synchronized (server) {
            // Product 13 is renamed on the server only after the first load, so the new name can
            // appear only through the refresh below.
            server.touch(StubServer.find(server.products, 13)).addProperty("name", "Ferrox Thinner 09");
        }
        // The list's adapter is also its refresh listener, so calling onRefresh directly runs the
        // same reload a pull gesture would.
        ListView list = activity.findViewById(R.id.assortment_list).findViewById(android.R.id.list);
        ((SwipeRefreshLayout.OnRefreshListener) list.getAdapter()).onRefresh();
        // The product code FT08 is unchanged, so the row shows the new name followed by the old
        // code.
        waitForText("Ferrox Thinner 09 FT08");
    }

    /** The search screen a submitted search opens finds a name with an apostrophe and keeps the query for suggestions. */
    @Test
    public void searchScreenFindsAnApostropheAndKeepsTheQuery() {
        synchronized (server) {
            // Renamed before login, so the first download already carries the apostrophe.
            server.touch(StubServer.find(server.products, 13)).addProperty("name", "Hempel's Thinner 08");
        }
        logIn(USER, PASS);
        waitForText(string(R.string.search_showing_results, 3));
        Bundle query = new Bundle();
        query.putString("query", "hempel's");
        // Opens the search screen with the query in its arguments, as a submitted search hands it
        // over.
        TabDependentBackStackManager.getInstance().startFragment(ProductSearchFragment.class, query, null);
        waitForText("Hempel's Thinner 08 FT08");
        // Asking with the fragment "pel's" returns "hempel's", so stored queries match on text
        // inside the query and not only at its start, and the apostrophe survives storing.
        assertEquals(Collections.singletonList("hempel's"), SearchQueries.getLastQueries("pel's"));
    }

    /** With more brands than the grid's first page (15 shown before it asks for more) and a category search. */
    @Test
    public void brandAndCategoryFiltersNarrowTheAssortmentAndResetClears() {
        synchronized (server) {
            // Adds brands 901 to 914 named Brand B to Brand O, since 'A' + i is already 'B' for i
            // = 1.
            for (int i = 1; i <= 14; i++) {
                JsonObject brand = new JsonObject();
                brand.addProperty("id", 900 + i);
                brand.addProperty("name", "Brand " + (char) ('A' + i));
                brand.addProperty("image", "/images/brand-1.png");
                server.brands.add(server.touch(brand));
            }
            for (int i = 1; i <= 8; i++) {
                // Each extra product is a deep copy of product 13 with id 951 to 958, category
                // Coatings 1 to 8 and SKU ids 961 to 968, so the results count rises from 3 to 11.
                JsonObject product = StubServer.find(server.products, 13).deepCopy();
                product.addProperty("id", 950 + i);
                product.addProperty("name", "Extra " + i);
                product.addProperty("category", "Coatings " + i);
                for (JsonElement sku : product.getAsJsonArray("productSkus"))
                    sku.getAsJsonObject().addProperty("id", 960 + i);
                server.products.add(server.touch(product));
            }
        }
        logIn(USER, PASS);
        waitForText(string(R.string.search_showing_results, 11));
        click(string(R.string.search_filter));
        waitForText(string(R.string.filter_button, 11));

        click(string(R.string.brand));
        GridView grid = activity.findViewById(R.id.gridView);
        // Asking for position 16 makes the adapter fetch the rest, after which it holds 17 brands:
        // the seeded ones plus the 14 added.
        grid.getAdapter().getView(16, null, grid);   // as the grid does when scrolled to the end
        assertEquals(17, grid.getAdapter().getCount());
        // Picasso hands its results on after a delay on its own looper, whose clock moves with the main one's.
        waitFor("brand logos", () -> {
            // Each poll moves the main looper clock on by 250 ms, and with it Picasso's looper,
            // until the first cell's logo has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null;
        });
        clickItem("Marisol");
        clickItem("Nordcoat");
        click(string(R.string.apply));
        // The filter button shows how many products the chosen brands keep: Marisol and Nordcoat
        // give 2.
        waitForText(string(R.string.filter_button, 2));

        click(string(R.string.product_category));
        SearchView search = activity.findViewById(R.id.search);
        // The category list has its own search field, visible here; "top" leaves Topcoats and
        // hides Primers.
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setQuery("top", false);
        idle();
        assertTrue(shows("Topcoats") && !shows("Primers"));
        clickItem("Topcoats");
        click(string(R.string.apply));
        waitForText(string(R.string.filter_button, 1));

        // Pressing the filter button, which now reads 1, shows the single Marisol result.
        click(string(R.string.filter_button, 1));
        waitForText(string(R.string.search_showing_results, 1));
        assertTrue(shows("Marisol Topcoat 500 MT500") && !shows("Nordcoat Primer 100 NP100"));

        click(string(R.string.search_filter));
        // Reset all is reached through the action bar menu and must be confirmed with Remove
        // before the count returns to all 11 products.
        shadowOf(activity).clickMenuItem(R.id.actionBar_resetAll);
        idle();
        click(string(R.string.remove));
        waitForText(string(R.string.filter_button, 11));
    }
}
