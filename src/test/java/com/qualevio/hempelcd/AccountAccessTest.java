/*
 * Drives the app's account-access screens against the test server and checks both what the screens
 * show and what the server recorded. Each test either launches or logs in through the base
 * helpers, fills the visible EditTexts by their order on screen, and waits for texts or dialogs.
 * Signing out ends the process, so it runs under restartAfter, and the next login happens in a
 * fresh activity whose database the last test then queries directly.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;

import org.junit.Test;

/** First-login password change, account request, forgotten password, sign out, a second user. */
public class AccountAccessTest extends AppTestBase {
    /**
     * An account whose first login leads to the password-change form. The first test relies on
     * that, and the last test clears the flag before using it.
     */
    private static final String NEW_USER = "new@example.com", NEW_PASS = "Welcome1";

    @Test
    public void firstLoginChangesThePassword() {
        logIn(NEW_USER, NEW_PASS);
        waitForText(string(R.string.change_password));
        // Both entries match here, so only the length rule can refuse them.
        changePassword("Short1", "Short1");
        waitForText(string(R.string.pass_short));
        click(string(R.string.ok));
        // Long enough but different, so the mismatch message shows. Each refusal dialog must be
        // dismissed before the next try.
        changePassword("LongPassword12", "LongPassword13");
        waitForText(string(R.string.pass_does_not_match));
        click(string(R.string.ok));
        changePassword("LongPassword12", "LongPassword12");
        // The assortment appearing means the change was accepted and the login went on.
        waitForText("Nordcoat Primer 100 NP100");
        assertEquals("LongPassword12", server.user(NEW_USER).password);
        assertFalse(server.user(NEW_USER).firstLogin);
    }

    /**
     * Field 0 is the new password and field 1 its repeat, in the tree order of the visible
     * EditTexts.
     */
    private void changePassword(String pass, String repeated) {
        TextView[] fields = loginFields();
        fields[0].setText(pass);
        fields[1].setText(repeated);
        click(string(R.string.change_password));
    }

    @Test
    public void requestAnAccount() throws Exception {
        launch();
        click(string(R.string.request_a_new_account));
        TextView[] fields = loginFields();
        fields[0].setText("Ola Nordmann");
        // An address without a top-level domain, so the first send is refused.
        fields[1].setText("ola@example");
        fields[3].setText("41234567");
        fields[4].setText("Fjord Maling AS");
        // Fields 5 and 2 are filled by tapping and choosing from the country list, not by typing.
        // The request then carries both a country code and a dialing prefix.
        fields[5].performClick();
        pickCountry("Norway");
        loginFields()[2].performClick();
        pickCountry("Norway");
        Thread.sleep(600); // the form takes no clicks in its first half second
        click(string(R.string.send_request));
        waitForText(string(R.string.fill_required_fields));
        // A refused form sends nothing to the server.
        assertTrue(server.registrations.isEmpty());
        click(string(R.string.dialog_button_ok));
        // Fixing only the e-mail is enough for the second send to go through.
        loginFields()[1].setText("ola@example.com");
        click(string(R.string.send_request));
        waitForText(string(R.string.signUp_success));
        JsonObject sent = server.registrations.get(0);
        assertEquals("Ola Nordmann", sent.get("name").getAsString());
        assertEquals("ola@example.com", sent.get("email").getAsString());
        assertEquals("NO", sent.get("country").getAsString());
        assertEquals("+47", sent.get("prefix").getAsString());
    }

    private void pickCountry(String country) {
        // The list opens asynchronously, so the test waits for its search view. The submitted
        // query filters the list before the row is clicked.
        waitFor("the country list", () -> activity.findViewById(R.id.search) != null);
        ((SearchView) activity.findViewById(R.id.search)).setQuery(country, true);
        idle();
        click(country);
    }

    @Test
    public void forgotPassword() {
        launch();
        click(string(R.string.logging_forgotPassword_question));
        // No top-level domain, so the app shows the invalid-e-mail dialog and sends no reset.
        loginFields()[0].setText("buyer@example");
        click(string(R.string.reset_password));
        waitForText(string(R.string.invalid_email_content));
        assertTrue(server.resets.isEmpty());
        click(string(R.string.ok));
        loginFields()[0].setText(USER);
        click(string(R.string.reset_password));
        waitForText(string(R.string.message_sent_content));
        assertEquals(USER, server.resets.get(0).get("email").getAsString());
    }

    @Test
    public void signOutRestartsOnTheLoginScreen() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        signOut();
        waitForText(string(R.string.logging_forgotPassword_question));
        // The forgot-password link marks the login screen, and no user may remain logged in.
        assertFalse(User.isLogged());
    }

    /**
     * The sign-out label is clicked twice: first the account tab's button, then the confirming
     * dialog button. The second click ends the process, so it runs inside restartAfter.
     */
    private void signOut() {
        tab(3);
        click(string(R.string.sign_out_button));
        restartAfter(() -> click(string(R.string.sign_out_button)));
    }

    @Test
    public void secondUserSeesNoneOfTheFirstUsersData() throws Exception {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        signOut();
        // Clears the flag so that this login goes straight to the assortment instead of the
        // password form.
        server.user(NEW_USER).firstLogin = false;
        logIn(NEW_USER, NEW_PASS);
        waitForText("Nordcoat Primer 100 NP100");
        // The first user's order and all addresses and favourites must be gone from the local
        // database after the switch.
        assertNull(DatabaseManager.dao(Order.class).queryForId(701));
        assertEquals(0, DatabaseManager.dao(Address.class).countOf());
        assertEquals(0, DatabaseManager.dao(Favourite.class).countOf());
    }
}
