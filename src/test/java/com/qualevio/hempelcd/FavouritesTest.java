/*
 * Checks favourites from two places, the product card and the favourites tab, and confirms each
 * change both on the stub server and in the local Favourite table. On the server a record counts
 * as a favourite only while it is not flagged deleted, so a removal shows there either as that
 * flag or as a missing entry.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.adapters.FavouriteListAdapter;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.database.DatabaseManager;

import org.junit.Test;

public class FavouritesTest extends AppTestBase {

    @Test
    public void productCardAddsAndRemovesAFavouriteOnServerAndPhone() throws Exception {
        logIn(USER, PASS);
        waitForText("Marisol Topcoat 500 MT500");
        // Adding from the card switches the button to remove once SKU 111 is saved on the server
        // and on the phone.
        clickItem("Marisol Topcoat 500 MT500");
        click(string(R.string.product_add_to_my_favourites));
        waitForText(string(R.string.product_remove_from_my_favourites));
        assertTrue(serverHasFavourite(111));
        assertEquals(1, localFavourites(111));

        click(string(R.string.product_remove_from_my_favourites));
        waitForText(string(R.string.product_add_to_my_favourites));
        assertFalse(serverHasFavourite(111));
        assertEquals(0, localFavourites(111));
    }

    @Test
    public void favouritesTabListsThemAndItsSheetAndSwipeAct() throws Exception {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        click(string(R.string.favourites_title));
        waitForText("S 1050-Y90R");
        // The tab lists two favourites.
        assertTrue(shows("Nordcoat Primer 100 NP100") && shows(string(R.string.search_showing_results, 2)));

        click("Marisol Topcoat 500 MT500");
        // Tapping a row opens its sheet; View product leads to the product page, which shows the
        // colour and the price 26.00.
        click(string(R.string.view_product));
        waitForText("Glossy polyurethane topcoat, tinted to order.");
        assertTrue(shows("S 1050-Y90R") && shows("26.00"));
        activity.onBackPressed();
        idle();

        waitForText("S 1050-Y90R");
        click("Nordcoat Primer 100 NP100");
        click(string(R.string.add_to_basket));
        click(string(R.string.dialog_button_ok));
        // Adding to the basket from the sheet puts one item on the basket tab's badge.
        assertEquals("1", basketTabCount());

        click("Nordcoat Primer 100 NP100");
        click(string(R.string.product_remove_from_my_favourites));
        waitFor("Nordcoat gone from the favourites", () -> !shows("Nordcoat Primer 100 NP100"));
        assertFalse(serverHasFavourite(101));

        // The adapter is the swipe callback, so calling onSwiped with LEFT on row 0 removes
        // Marisol as a swipe would, leaving the local table empty.
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        ((FavouriteListAdapter) list.getAdapter()).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        waitFor("Marisol gone from the favourites", () -> !shows("Marisol Topcoat 500 MT500"));
        assertFalse(serverHasFavourite(112));
        assertEquals(0, DatabaseManager.dao(Favourite.class).countOf());
    }

    private static boolean serverHasFavourite(int skuId) {
        synchronized (server) {
            // A record with no deleted field counts as present.
            for (JsonObject f : server.user(USER).favourites)
                if (f.get("productSkuId").getAsInt() == skuId && !(f.has("deleted") && f.get("deleted").getAsBoolean()))
                    return true;
        }
        return false;
    }

    private static long localFavourites(int skuId) throws Exception {
        return DatabaseManager.dao(Favourite.class).queryForEq("productSkuId", skuId).size();
    }
}
