/*
 * Exercises the product card: the standard tab's shade and size pickers, the unit stepper and its
 * prices, the multitint tab's colour system and colour lists, and which SKU is priced after a
 * switch between tabs. Some tests change the server's product 11 before login so the app downloads
 * the change. The multitint tests wait for downloads first, since their colours come from stored
 * data. The last test recreates the activity to check which tab the next card opens on.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.database.DatabaseManager;

import org.junit.Test;

import stubserver.StubServer;

public class ProductCardTest extends AppTestBase {

    @Test
    public void standardTabPickersQuantityAndBasket() {
        StubServer.find(server.products, 11).getAsJsonArray("productSkus").get(0).getAsJsonObject()
                .addProperty("currency", "NOK");  // the account's currency is EUR
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Nordcoat Primer 100 NP100");
        waitForText("Anticorrosive epoxy primer for steel.");
        assertTrue(shows("Nordcoat") && shows(string(R.string.item_total, "NOK")));

        click(string(R.string.product_shade_qualevio));
        click("Grey");
        // Choosing a shade shows its RAL code and its size.
        assertTrue(shows("RAL 7035") && shows("5.00 L"));
        click(string(R.string.product_shade_ral));
        click("RAL 9010");
        // Choosing by RAL code also fills in the shade name, and the 1.00 L size shows its price
        // of 18.50.
        assertTrue(shows("White") && shows("1.00 L") && shows("18.50"));
        click(string(R.string.product_size_title));
        click("5.00 L");
        assertTrue(shows("80.00"));
        activity.findViewById(R.id.unit_choose_more).performClick();
        // One more unit doubles the price: 2 x 80.00 = 160.00.
        assertTrue(shows("2") && shows("160.00"));
        activity.findViewById(R.id.unit_choose_less).performClick();
        assertTrue(shows("80.00"));

        click(string(R.string.add_to_basket));
        click(string(R.string.dialog_button_ok));
        // The basket tab's badge counts the one line just added.
        assertEquals("1", basketTabCount());
    }

    @Test
    public void multitintTabColourSystemAndColour() throws Exception {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        waitForDownloads();
        clickItem("Marisol Topcoat 500 MT500");
        click(string(R.string.product_tab_multitint));
        assertTrue(shows("NCS"));   // the account's default colour system

        click(string(R.string.colour_system));
        click("RAL");
        // After RAL is chosen, NCS is no longer shown.
        assertTrue(shows("RAL") && !shows("NCS"));
        click(string(R.string.colour));
        waitForText("RAL 3020");
        assertTrue(shows("RAL 6018") && !shows("S 1050-Y90R"));
        // The app's database holds two multitint rows for this colour-system id, the same count as
        // the RAL colours the picker lists.
        assertEquals(2, DatabaseManager.dao(Multitint.class).queryForEq("colorSystemId", 2).size());
        click("RAL 3020");
        waitForText("RAL 3020");
        // 26.00 is the price of the multitint SKU in the chosen colour.
        assertTrue(shows("26.00"));
    }

    @Test
    public void sizePickedThenTabSwitchPricesTheTabsSku() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        waitForDownloads();
        clickItem("Marisol Topcoat 500 MT500");
        click(string(R.string.product_tab_multitint));
        click(string(R.string.colour));
        waitForText("S 1050-Y90R");
        click("S 1050-Y90R");
        // The size is picked on the standard tab after a colour on the multitint tab, so the price
        // below shows which tab's SKU is used.
        click(string(R.string.product_tab_standard));
        click(string(R.string.product_size_title));
        click("1.00 L");

        click(string(R.string.product_tab_multitint));
        activity.findViewById(R.id.unit_choose_more).performClick();
        assertTrue(shows("52.00"));   // 2 x 26.00, the multitint SKU's price
    }

    @Test
    public void sizesOfAShadeWithOnlyARalCode() {
        // Without its colour, the first SKU's shade is known only by its RAL code.
        StubServer.find(server.products, 11).getAsJsonArray("productSkus").get(0).getAsJsonObject().remove("color");
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Nordcoat Primer 100 NP100");
        click(string(R.string.product_size_title));
        click("5.00 L");
        // Picking 5.00 L still shows the RAL code and that size's price.
        assertTrue(shows("RAL 9010") && shows("80.00"));
    }

    @Test
    public void nextCardOpensOnTheStandardTab() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Marisol Topcoat 500 MT500");
        click(string(R.string.product_tab_multitint));
        assertTrue(shows(string(R.string.colour_system)));

        // Recreating the activity gives a new instance, which is why the field is set again on the
        // next line.
        controller.recreate();
        activity = controller.get();
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Nordcoat Primer 100 NP100");
        assertTrue(shows(string(R.string.product_shade_qualevio)) && shows("RAL 9010"));
        // The new card opens on the standard tab, not on the multitint tab that was open before.
        assertFalse(shows(string(R.string.colour_system)));
    }
}
