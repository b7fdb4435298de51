/*
 * Tests the delivery address list and form. This covers ordering with the default first, search
 * shown only for long lists, adding with required fields and a country picker, editing, making a
 * default and deleting. These are done both from the account tab and from the delivery sheet of
 * the order summary. Results are checked on screen and against the address JSON objects the test
 * server keeps for the user, found by their label. A deletion shows on the server as a deleted
 * property on the object rather than its removal from the list.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class AddressesTest extends AccountJobsBase {

    private List<JsonObject> serverAddresses() {
        return server.user(USER).addresses;
    }

    /**
     * Returns the first server address with the label, or null when none has it.
     */
    private JsonObject serverAddress(String label) {
        for (JsonObject a : serverAddresses())
            if (a.get("label").getAsString().equals(label)) return a;
        return null;
    }

    /**
     * Opens the list from the account tab and waits for the default address row.
     */
    private void openAddresses() {
        openAccount();
        clickRow("Delivery addresses");
        waitForText("Shipyard");
    }

    /**
     * Asserts the search view is visible, since short lists hide it. It sets the query without
     * submitting, so filtering follows the typed text.
     */
    private void search(String query) {
        SearchView search = activity.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setQuery(query, false);
        idle();
    }

    @Test
    public void listShowsDefaultFirstAndSearchesOnceLong() {
        // Adds ten copies of the Warehouse address with ids 9001 to 9010 and labels Depot 01 to
        // Depot 10, giving twelve entries in all. Each copy passes through server.touch, all under
        // the server's lock.
        synchronized (server) {
            for (int i = 1; i <= 10; i++) {
                JsonObject depot = serverAddress("Warehouse").deepCopy();
                depot.addProperty("id", 9000 + i);
                depot.addProperty("label", String.format("Depot %02d", i));
                serverAddresses().add(server.touch(depot));
            }
        }
        openAddresses();
        List<String> shown = texts();
        // The default address comes first, with the default marker as the very next text and ahead
        // of the depots.
        int shipyard = shown.indexOf("Shipyard");
        assertEquals(string(R.string.default_address), shown.get(shipyard + 1));
        assertTrue(shown.toString(), shipyard < shown.indexOf("Depot 01"));
        // With twelve rows, Warehouse is not among the rows shown until the search narrows the
        // list.
        assertFalse(shows("Warehouse"));

        // The query "ware" keeps Warehouse and drops both the default address and every depot.
        search("ware");
        assertTrue(shows("Warehouse"));
        assertFalse(shows("Shipyard"));
        assertFalse(shows("Depot 01"));
    }

    @Test
    public void shortListHasNoSearch() {
        openAddresses();
        // With only the two seeded addresses, the search view is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.search).getVisibility());
    }

    @Test
    public void addsAddressWithRequiredFieldsAndCountryFromPicker() {
        openAddresses();
        menu(R.id.actionBar_add);
        waitForText(string(R.string.new_delivery_address));
        field("Label").setText("Site office");
        field("Full name").setText("Ola Lind");
        menu(R.id.actionBar_save);
        // Company name, address and city are required: the form stays and nothing is sent.
        assertTrue(texts().toString(), shows(string(R.string.fill_required_fields)));
        // The server still holds its two seeded addresses, so the refused form sent nothing.
        assertEquals(2, serverAddresses().size());
        click(string(R.string.dialog_button_ok));

        field("Company name").setText("Nordyard AB");
        field("Address").setText("Kajen 1");
        field("City").setText("Hamburg");
        // A lowercase partial query is enough to find Germany in the picker.
        pickCountry("germ", "Germany");
        assertEquals("Germany", field("Country").getText().toString());
        menu(R.id.actionBar_save);
        waitForText("Site office");

        JsonObject sent = serverAddress("Site office");
        // The picked country name reaches the server as its two-letter code.
        assertEquals("DE", sent.get("countryCode").getAsString());
        assertEquals("Nordyard AB", sent.get("companyName").getAsString());
        assertEquals("Hamburg", sent.get("city").getAsString());
        assertEquals("Ola Lind", sent.get("fullName").getAsString());
    }

    @Test
    public void editsAndMakesDefault() {
        openAddresses();
        clickItem("Warehouse");
        // The form fills in asynchronously, so the test waits until the city shows the stored
        // value.
        waitFor("the Warehouse form", () -> field("City").getText().toString().equals("Gdynia"));
        assertEquals("Poland", field("Country").getText().toString());
        field("City").setText("Sopot");
        // A cleared optional field is sent as an empty string, as checked below.
        field("State").setText("");
        pickCountry("pol", "Poland");
        Switch isDefault = activity.findViewById(R.id.switch_field);
        assertFalse(isDefault.isChecked());
        isDefault.setChecked(true);
        menu(R.id.actionBar_save);
        waitForText("Shipyard");

        JsonObject warehouse = serverAddress("Warehouse");
        assertEquals("Sopot", warehouse.get("city").getAsString());
        assertEquals("PL", warehouse.get("countryCode").getAsString());
        assertEquals("", warehouse.get("state").getAsString());
        assertTrue(warehouse.get("isDefault").getAsBoolean());
        // Making Warehouse the default clears the flag on the former default. The list then puts
        // Warehouse first, and it carries the only default marker.
        assertFalse(serverAddress("Shipyard").get("isDefault").getAsBoolean());
        List<String> shown = texts();
        assertEquals(string(R.string.default_address), shown.get(shown.indexOf("Warehouse") + 1));
        assertTrue(shown.toString(), shown.indexOf("Warehouse") < shown.indexOf("Shipyard"));
        assertEquals(1, viewsWithText(string(R.string.default_address)).size());
    }

    @Test
    public void deletesOnServerAndFromList() {
        openAddresses();
        clickItem("Warehouse");
        waitForText(string(R.string.delete_button));
        click(string(R.string.delete_button));
        click(string(R.string.delete_button)); // confirms in the dialog
        waitForText("Shipyard");
        assertFalse(shows("Warehouse"));
        // The server marks the address as deleted once the request arrives, which can come after
        // the row is gone.
        waitFor("the server to drop it", () -> serverAddress("Warehouse").has("deleted"));
    }

    @Test
    public void orderSummarySheetMakesDefaultAndDeletes() {
        // Reaches the delivery-address sheet through the basket: add a product, go to the basket,
        // open the summary, then tap the place of delivery.
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Nordcoat Primer 100 NP100");
        click(string(R.string.add_to_basket));
        click(string(R.string.dialog_button_go_to_basket));
        click(string(R.string.go_to_summary));
        activity.findViewById(R.id.summary_place_of_delivery_value).performClick();
        idle();
        waitForText("Warehouse");

        clickItem("Warehouse");
        click(string(R.string.set_default));
        waitFor("Warehouse as default on the server", () -> serverAddress("Warehouse").get("isDefault").getAsBoolean());
        // The sheet's list re-sorts only after the reply arrives, so the order and the marker are
        // awaited together.
        waitFor("Warehouse first, marked default", () -> {
            List<String> shown = texts();
            return shown.indexOf("Warehouse") < shown.indexOf("Shipyard")
                    && shown.get(shown.indexOf("Warehouse") + 1).equals(string(R.string.default_address));
        });
        assertEquals(1, viewsWithText(string(R.string.default_address)).size());
        assertFalse(serverAddress("Shipyard").get("isDefault").getAsBoolean());

        clickItem("Shipyard");
        // Here a single click deletes with no confirming dialog, and the row disappears before the
        // server is checked.
        click(string(R.string.delete_button));
        assertFalse(shows("Shipyard"));
        waitFor("the server to drop it", () -> serverAddress("Shipyard").has("deleted"));
    }

    /**
     * Opens the picker from the Country field and waits for its title. It then filters with the
     * query and clicks the matching country.
     */
    private void pickCountry(String query, String country) {
        field("Country").performClick();
        idle();
        waitForText(string(R.string.country_select));
        search(query);
        click(country);
    }
}
