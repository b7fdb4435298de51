/*
 * Checks the account tab. This covers its header, the rows that open sub-screens, the intents
 * started by feedback and rating, and the profile screen's display, validation and save. Each test
 * starts from openAccount, finds rows by their field hint and reads the toolbar title to tell
 * which screen is open. Server-side effects are read from the user's account JSON on the test
 * server and from its list of reset requests.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

public class AccountTest extends AccountJobsBase {

    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Opens the row and waits until the toolbar title matches. It then goes back and waits for the
     * account header, so every call starts from the same screen.
     */
    private void opens(String row, String title) {
        clickRow(row);
        waitFor(row + " opening " + title + ", title is " + title(), () -> title().equals(title));
        activity.onBackPressed();
        waitForText("Jan Nowak");
    }

    private JsonObject serverAccount() {
        return server.user(USER).account;
    }

    @Test
    public void headerShowsAccountAndRowsOpenTheirScreens() {
        openAccount();
        assertTrue(shows("buyer@example.com"));
        // The avatar loads through Picasso, so it is awaited until the view shows something other
        // than the default drawable.
        waitForImage("the avatar from the server", activity.findViewById(R.id.account_userAvatar));

        opens("Delivery addresses", string(R.string.delivery_address));
        opens("Terms and conditions", string(R.string.terms_and_conditions));
        opens("Security", string(R.string.security));
        opens("Contact us", string(R.string.contact_us_button));
        // Notifications is found by its shown text, not by a hint like the rows above.
        click(string(R.string.notifications));
        waitFor("notifications", () -> title().equals(string(R.string.notifications)));
        activity.onBackPressed();
        waitForText("Jan Nowak");
        // Tapping the header's name opens the profile, recognised by its reset-password button.
        click("Jan Nowak");
        waitFor("the profile", () -> shows(string(R.string.reset_password)));
    }

    @Test
    public void feedbackAndRateStartTheirIntents() {
        openAccount();
        clickRow("Feedback");
        // Feedback starts a chooser that wraps an ACTION_SEND mail intent with address, subject
        // and the RFC 822 type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Uri.parse("mailto: feedback@example.com"), mail.getData());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Qualevio feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        clickRow("Rate the app");
        // With no activity checks in place, the market URI is recorded as started directly.
        assertEquals(Uri.parse("market://details?id=com.qualevio.hempelcd"), shadowOf(activity).getNextStartedActivity().getData());

        // Without a store app the same page opens on the web.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.qualevio.hempelcd");
        // From here a started intent must resolve to a registered activity. Only the web URI gets
        // one, the browser, so the market intent is refused and the app falls back to the store
        // web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        clickRow("Rate the app");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void profileShowsAccountAndBillingDetails() {
        openAccount();
        click("Jan Nowak");
        waitForText("Stocznia Polnocna");
        assertEquals("Jan Nowak", title());
        assertEquals("Jan Nowak", field("Full name").getText().toString());
        assertEquals("buyer@example.com", field("E-mail").getText().toString());
        // Billing values are shown as disabled text views, so they cannot be edited on this
        // screen.
        for (String billing : new String[]{"Stocznia Polnocna", "Stoczniowa 12", "80-001", "Pomorskie", "PL5840000000"}) {
            TextView shown = (TextView) viewsWithText(billing).get(0);
            assertFalse(billing + " is read-only", shown.isEnabled());
        }
        // The hint line below the billing details opens the contact screen.
        click("To change your billing information, contact us.");
        waitFor("contacts", () -> title().equals(string(R.string.contact_us_button)));
    }

    @Test
    public void profileSavesValidEditsOnServer() {
        openAccount();
        click("Jan Nowak");
        waitForText("Stocznia Polnocna");
        field("Full name").setText("Jan K. Nowak");
        // An address without a top-level domain fails validation. The required-fields dialog shows
        // and the server keeps the old name, even though the name field was changed.
        field("E-mail").setText("jan.nowak@example");
        menu(R.id.actionBar_save);
        assertTrue(texts().toString(), shows(string(R.string.fill_required_fields)));
        click(string(R.string.dialog_button_ok));
        assertEquals("Jan Nowak", serverAccount().get("fullName").getAsString());

        // With the e-mail fixed, a single save sends all three edits together.
        field("E-mail").setText("jan.nowak@example.com");
        field("Phone number").setText("600300400");
        menu(R.id.actionBar_save);
        // The header is refreshed with the saved name once the server replies.
        waitForText("Jan K. Nowak");
        assertTrue(shows("jan.nowak@example.com"));
        assertEquals("Jan K. Nowak", serverAccount().get("fullName").getAsString());
        assertEquals("jan.nowak@example.com", serverAccount().get("email").getAsString());
        assertEquals("600300400", serverAccount().get("phoneNumber").getAsString());
    }

    @Test
    public void resetPasswordFromProfileAsksTheServer() {
        openAccount();
        click("Jan Nowak");
        waitForText("Stocznia Polnocna");
        click(string(R.string.reset_password));
        waitForText(string(R.string.message_sent_content));
        // Exactly one request, carrying the logged user's e-mail, was sent.
        assertEquals(1, server.resets.size());
        assertEquals("buyer@example.com", server.resets.get(0).get("email").getAsString());
        click(string(R.string.dialog_button_ok));

        // A reply without success, here for an account the server no longer knows, tells so.
        synchronized (server) {
            server.users.remove(USER);
        }
        click(string(R.string.reset_password));
        waitForText(string(R.string.signUp_fail));
        // The request still reached the server, even though its reply was a failure.
        assertEquals(2, server.resets.size());
    }
}
