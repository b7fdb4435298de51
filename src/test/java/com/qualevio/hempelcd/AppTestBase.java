package com.qualevio.hempelcd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in server on a free loopback port, points BuildConfig at it and starts the app
 * as the host does. Each test gets a fresh server state and a fresh app database; Maven runs each
 * test class in its own JVM, so no other static state carries over between classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTestBase {
    public static final String USER = "buyer@example.com", PASS = "Paint123";
    protected static StubServer server;
    protected ActivityController<MainFragmentActivity> controller;
    protected MainFragmentActivity activity;

    static {
        // Retrofit hands replies to the main looper, as on a device, only when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("hempelcd.server", server.url());
    }

    /** Fresh server state on the same port, and no database or logged user left from a test before. */
    @Before
    public void resetState() throws Exception {
        int port = server.port();
        server.stop();
        server = StubServer.start(port);
        OpenHelperManager.setHelper(null);
        setStatic("com.qualevio.hempelcd.database.DatabaseManager", "instance", null);
        setStatic("com.qualevio.hempelcd.data.User", "loggedUser", null);
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainFragmentActivity launch() {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what is queued on the main looper, then gives the HTTP threads a moment. */
    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or fails after 60 seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
                // not there yet
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The root views of the activity and of the dialog on top, if any. */
    protected View[] roots() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View main = activity.getWindow().getDecorView();
        return dialog != null && dialog.isShowing()
                ? new View[]{main, dialog.getWindow().getDecorView()} : new View[]{main};
    }

    /** Every text shown on screen, in tree order; a field's hint in brackets. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out, new ArrayList<View>(), null);
        return out;
    }

    /** The shown views whose text is the given one. */
    protected List<View> viewsWithText(String text) {
        List<View> out = new ArrayList<>();
        for (View root : roots()) collect(root, new ArrayList<String>(), out, text);
        return out;
    }

    private static void collect(View v, List<String> texts, List<View> views, String wanted) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null)
            texts.add("[" + ((TextInputLayout) v).getHint() + "]");
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (!text.isEmpty()) texts.add(text);
            if (text.equals(wanted)) views.add(v);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts, views, wanted);
    }

    protected boolean shows(String text) {
        return !viewsWithText(text).isEmpty();
    }

    protected void waitForText(final String text) {
        waitFor("'" + text + "' on screen, showing " + texts(), () -> shows(text));
    }

    /** Clicks the last shown view with the text, or its nearest clickable parent. */
    protected void click(String text) {
        List<View> views = viewsWithText(text);
        if (views.isEmpty()) fail("No '" + text + "' on screen: " + texts());
        View v = views.get(views.size() - 1);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** Starts the app and logs in from the login screen; returns once the assortment shows. */
    protected void logIn(String user, String pass) {
        if (activity == null) launch();
        TextView[] fields = loginFields();
        fields[0].setText(user);
        fields[1].setText(pass);
        click(string(R.string.title_logIn));
    }

    protected TextView[] loginFields() {
        List<TextView> edits = new ArrayList<>();
        for (View root : roots()) edits(root, edits);
        assertNotNull(edits);
        return edits.toArray(new TextView[0]);
    }

    private static void edits(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.EditText) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks the row of a list (ListView, GridView) that shows the text, as a tap on it does. */
    protected void clickItem(String text) {
        List<View> views = viewsWithText(text);
        if (views.isEmpty()) fail("No '" + text + "' on screen: " + texts());
        View row = views.get(views.size() - 1);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Robolectric creates no manifest provider by itself; Picasso.get() needs its provider to have run. */
    @Before
    public void startPicassoProvider() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** Sends the app to the background and brings it back, as the home key and a relaunch do. */
    protected void returnFromBackground() {
        controller.pause().stop();
        idle();
        controller.restart().resume();
        idle();
    }

    /** Waits until DataDownloader has no list download running. */
    protected static void waitForDownloads() {
        waitFor("the list downloads to end", () -> !downloading().containsValue(true));
    }

    /** A download of a test before, cut off when its server stopped, never ends: forget it. */
    @Before
    public void forgetDownloads() throws Exception {
        downloading().clear();
    }

    private static java.util.Map<?, ?> downloading() throws Exception {
        Field f = com.qualevio.hempelcd.framework.DataDownloader.class.getDeclaredField("isDownloading");
        f.setAccessible(true);
        return (java.util.Map<?, ?>) f.get(com.qualevio.hempelcd.framework.DataDownloader.getInstance());
    }

    /** The count shown on the basket tab (the third tab of the bottom bar). */
    protected String basketTabCount() {
        ViewGroup tabs = activity.findViewById(R.id.tab_container);
        return ((TextView) tabs.getChildAt(2).findViewById(R.id.basket_count)).getText().toString();
    }

    /** Clicks the bottom tab at the position: 0 assortment, 1 orders, 2 basket, 3 account. */
    protected void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(position).performClick();
        idle();
    }

    /** The first shown text field whose hint, or whose floating label, is the given text (a star aside). */
    protected TextView field(String hint) {
        List<TextView> found = new ArrayList<>();
        for (View root : roots()) fields(root, hint, found);
        if (found.isEmpty()) fail("No field '" + hint + "' on screen: " + texts());
        return found.get(0);
    }

    /** Clicks the row holding the field with that hint. */
    protected void clickRow(String hint) {
        View v = field(hint);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static void fields(View v, String hint, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextInputLayout && matches(((TextInputLayout) v).getHint(), hint))
            out.add(((TextInputLayout) v).getEditText());
        else if (v instanceof TextView && matches(((TextView) v).getHint(), hint)) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), hint, out);
    }

    private static boolean matches(CharSequence shown, String hint) {
        return shown != null && shown.toString().replaceAll("\\*$", "").equals(hint);
    }

    /**
     * Runs the action with the process's own exit refused (Utils.restartActivity ends the process
     * after starting the next activity); tells whether the app tried to exit.
     */
    protected static boolean triesToExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Runs the action, which restarts the app, and starts the activity it asked for as the host would. */
    protected void restartAfter(Runnable action) {
        if (!triesToExit(action)) fail("The app did not restart");
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("No activity started by the restart", next);
        controller = Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
        activity = controller.get();
        idle();
    }
}
