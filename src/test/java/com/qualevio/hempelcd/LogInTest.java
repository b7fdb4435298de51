/*
 * Checks logging in: a seeded user's first sync stores every list before the login counts as
 * finished, and the server and app agree on language, device token and company. Other tests cover
 * a refused password or empty field, token claims keeping their JSON types when the account-info
 * request meets a 401, and a pause on the login screen that must raise no exception on any thread.
 * Listeners registered on DataDownloader and Services see the data as the app receives it.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogInTest extends AppTestBase {
    private static final List<Class<?>> LISTS = Arrays.asList(Address.class, ColorSystem.class, Product.class,
            Order.class, Brand.class, BussinessContact.class, BussinessUnit.class, Notification.class, Term.class,
            Favourite.class);

    @Test
    public void seededUserReachesAssortmentWithTheSyncedData() {
        // Each list's listener runs right after its list is saved. The first to find the login
        // finished runs right after the finish, when every list must already be saved.
        final List<List<String>> unsavedAtFinish = new ArrayList<>();
        // Products handed to the Product listener, compared below with the server's count.
        final List<Object> products = new ArrayList<>();
        for (Class<?> list : LISTS) {
            DataDownloader.getInstance().addListener(list, new OnDataListDownloadedListener<Object>() {
                @Override
                public void onDataDownloadedSuccess(List<Object> data, JsonObject json) {
                    if (list == Product.class) products.addAll(data);
                    // Only the first listener to see the finished login takes a snapshot, so the
                    // list holds one entry at most.
                    if (unsavedAtFinish.isEmpty() && User.getLoggedUser().isHasDataFinished())
                        unsavedAtFinish.add(unsavedLists());
                }

                @Override
                public void onDataDownloadedRaw(JsonObject json, int httpStatus, boolean success) {
                }
            });
        }
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        // Exactly one snapshot with no names in it shows that a listener ran after the finish and
        // that no list was empty at that moment.
        assertEquals(Arrays.asList(new ArrayList<String>()), unsavedAtFinish);
        assertEquals(server.products.size(), products.size());
        // The server records the language and the device token sent with the login.
        assertEquals("en", server.user(USER).loginLang);
        assertNotNull(server.user(USER).deviceToken);
        assertEquals(server.user(USER).account.get("companyName").getAsString(),
                User.getClientDetails().getCompanyName());
        assertEquals("en", LocaleManager.getLanguage(activity));
    }

    /**
     * Returns the simple names of lists whose tables are still empty; the checked SQLException is
     * rethrown unchecked because the listener method cannot throw it.
     */
    private static List<String> unsavedLists() {
        List<String> unsaved = new ArrayList<>();
        try {
            for (Class<?> list : LISTS)
                if (DatabaseManager.dao(list).countOf() == 0) unsaved.add(list.getSimpleName());
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        return unsaved;
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        // A wrong password brings the invalid-login message; after it is dismissed, an empty
        // password gets its own message and nobody is logged in.
        logIn(USER, "Paint124");
        waitForText(string(R.string.invalid_login));
        click(string(R.string.ok));
        logIn(USER, "");
        waitForText(string(R.string.fill_required_fields));
        assertFalse(User.isLogged());
    }

    /**
     * The login hands on the token's claims with their own types, and the account info it asks
     * for still arrives when that request meets a 401 and refreshes the token, without freezing.
     */
    @Test(timeout = 40000)
    public void claimsKeepTheirTypesAndAccountInfoSurvivesA401() {
        // Calls the login service directly on a launched activity, so the raw-response hook runs
        // before the account info is requested.
        launch();
        long start = System.currentTimeMillis();
        final List<JsonObject> claims = new ArrayList<>();
        Services.getInstance(activity).logIn(USER, PASS, new OnDataDownloadedListener<User>() {
            @Override
            public void onDataDownloadedRaw(JsonObject json, int httpStatus, boolean success) {
                synchronized (server) {
                    server.accessTokens.clear(); // the account info asked for next meets a 401
                }
            }

            @Override
            public void onDataDownloadedSuccess(User user, JsonObject json) {
                claims.add(json);
            }
        });
        waitFor("the account info", () -> User.getClientDetails() != null);
        // More than 20 of the 40 allowed seconds counts as a freeze; the claims must keep sub as a
        // string and exp as a JSON number.
        assertTrue("The app froze", System.currentTimeMillis() - start < 20000);
        assertEquals(USER, claims.get(0).get("sub").getAsString());
        assertTrue(claims.get(0).get("exp").getAsJsonPrimitive().isNumber());
    }

    /** A pause on the login screen must not send the logged user's refresh, which has no user. */
    @Test
    public void pauseOnTheLoginScreenThenLogIn() {
        final List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on any thread are collected instead of crashing the run, and the
        // previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            launch();
            // Takes the login screen through pause, stop, restart and resume before logging in.
            controller.pause().stop().restart().resume();
            idle();
            logIn(USER, PASS);
            waitForText("Nordcoat Primer 100 NP100");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
