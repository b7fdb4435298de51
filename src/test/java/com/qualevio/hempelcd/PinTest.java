/*
 * Exercises the PIN: setting it, refusing bad ones, changing and removing it, and asking for it
 * after a new start or a return from the background. logInAndSetPin logs in, opens the security
 * screen on tab 3, turns its first Switch on and saves the PIN twice. startAgain destroys the
 * activity, clears User's static loggedUser by reflection to act as a fresh process, and launches
 * again, failing if the app tries to exit. enterPin types one digit into each child field of
 * pin_layout, and the checks then read the screen or User's PIN manager.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Setting, changing and removing the PIN, and the PIN screen on a new start or a return. */
public class PinTest extends OrderingTestBase {
    /**
     * The same product as PRIMER in OrderingTestBase; it is the text that shows the assortment has
     * loaded.
     */
    private static final String PRODUCT = "Nordcoat Primer 100 NP100";

    @Test
    public void pinAskedOnTheNextStart() {
        logInAndSetPin("123456");
        startAgain();
        waitForText(string(R.string.unlock));
        // The PIN screen opens with the soft keyboard already up.
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Resetting first means the count below covers only the toast from the wrong PIN.
        ShadowToast.reset();
        enterPin("111111");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.invalid_verification), ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the PIN screen open.
        assertTrue(shows(string(R.string.unlock)));
        enterPin("123456");
        waitForText(PRODUCT);
    }

    /** A new start in the same language keeps the stored basket. */
    @Test
    public void basketKeptOnTheNextStart() {
        logInAndSetPin("123456");
        tab(0);
        addToBasket(PRODUCT, 4, R.string.dialog_button_go_to_basket);
        startAgain();
        waitForText(string(R.string.unlock));
        enterPin("123456");
        waitForText(PRODUCT);
        // Downloads finish before the basket tab is opened, so the row read below is the one the
        // app shows after them.
        waitForDownloads();
        tab(2);
        // The four units added before the restart are still in the basket row.
        assertEquals("4", text(line(PRODUCT), R.id.product_units_count));
    }

    @Test
    public void pinSettingsRefuseBadPinsThenChangeAndRemove() {
        logInAndSetPin("123456");
        openSecurity();
        // Two different entries are refused with a message that has to be closed before the next
        // try.
        savePins("654321", "654320");
        waitForText(string(R.string.pin_not_match));
        click(string(R.string.ok));
        // Four digits are refused as too short, though both entries match.
        savePins("6543", "6543");
        waitForText(string(R.string.too_short_pin));
        click(string(R.string.ok));
        // After both refusals the PIN set at login still verifies.
        assertTrue(User.getLoggedUser().getPinManager().verifyPin("123456"));
        savePins("654321", "654321");
        assertTrue(User.getLoggedUser().getPinManager().verifyPin("654321"));
        openSecurity();
        // Turning the switch off and saving removes the PIN.
        switchView().setChecked(false);
        save();
        assertFalse(User.hasPin());
        startAgain();
        // With no PIN, a new start goes straight to the assortment.
        waitForText(PRODUCT);
    }

    @Test
    public void pinAskedOnReturnFromBackgroundAndUnlocksToTheSavedTab() {
        logInAndSetPin("123456");
        waitForText(string(R.string.sign_out_button));
        // Pausing and stopping, then restarting and resuming, acts as leaving the app and coming
        // back to it.
        controller.pause().stop();
        idle();
        controller.restart().resume();
        idle();
        waitForText(string(R.string.unlock));
        enterPin("123456");
        // The sign-out button belongs to tab 3, so unlocking returns to the tab that was open.
        waitForText(string(R.string.sign_out_button));
    }

    /** A refreshed token keeps the user as it was: its PIN, its basket and its finished download. */
    @Test
    public void tokenRefreshKeepsThePin() {
        logInAndSetPin("123456");
        // The basket order's id is noted so the test can tell whether the refresh replaced it.
        int basket = User.getBasketOrder().id;
        // Dropping the server's tokens makes the next call fail until the app refreshes its token.
        server.accessTokens.clear();
        final List<AccountInfo> got = new ArrayList<>();
        Services.getInstance(activity).getAccountInfo(new OnDataDownloadedListener<AccountInfo>() {
            @Override
            public void onDataDownloadedSuccess(AccountInfo info, JsonObject json) {
                got.add(info);
            }

            @Override
            public void onDataDownloadedRaw(JsonObject json, int httpStatus, boolean success) {
            }
        });
        waitFor("the account info after a token refresh", () -> !got.isEmpty());
        assertTrue(User.hasPin());
        assertEquals(basket, User.getBasketOrder().id);
        startAgain();
        // A restart still asks for the PIN, so the refresh kept it stored.
        waitForText(string(R.string.unlock));
    }

    private void logInAndSetPin(String pin) {
        logIn(USER, PASS);
        waitForText(PRODUCT);
        openSecurity();
        switchView().setChecked(true);
        savePins(pin, pin);
        waitForText(string(R.string.sign_out_button));
    }

    private void openSecurity() {
        tab(3);
        clickRow(string(R.string.security));
    }

    private Switch switchView() {
        // Switches are collected depth-first from the window, and the first one is used; get(0)
        // throws if there is none.
        List<Switch> found = new ArrayList<>();
        findSwitch(activity.getWindow().getDecorView(), found);
        return found.get(0);
    }

    private static void findSwitch(android.view.View v, List<Switch> out) {
        if (v instanceof Switch) out.add((Switch) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findSwitch(((ViewGroup) v).getChildAt(i), out);
    }

    private void savePins(String pin, String repeated) {
        // The two fields are the PIN and its repeat, taken from the base class's lookup of login
        // fields.
        TextView[] fields = loginFields();
        fields[0].setText(pin);
        fields[1].setText(repeated);
        save();
    }

    private void save() {
        // Saving is the action bar's save item; idle lets the result show.
        shadowOf(activity).clickMenuItem(R.id.actionBar_save);
        idle();
    }

    /** A new start of the app on the same data, as after the process ended. */
    private void startAgain() {
        // The activity is fully destroyed, as when the process ends.
        controller.pause().stop().destroy();
        try {
            // loggedUser is static, so it outlives the activity; clearing it makes the next launch
            // read the user from the stored data.
            setStatic("com.qualevio.hempelcd.data.User", "loggedUser", null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The launch fails the test if the app tries to exit while starting.
        assertFalse("The app restarted itself", triesToExit(this::launch));
    }

    private void enterPin(String pin) {
        ViewGroup fields = activity.findViewById(R.id.pin_layout);
        for (int i = 0; i < pin.length(); i++)
            ((EditText) fields.getChildAt(i)).setText(pin.substring(i, i + 1));
        idle();
    }
}
