/*
 * Exercises the notifications list, push messages and the offline notice against the in-process
 * stub server, driving the app through the helpers of AccountJobsBase. The list test adds a
 * notification to the server's user data after the account is open, so it arrives only with the
 * download that the notifications screen makes. It then checks newest-first order and that only an
 * order notification opens an order summary. The push test hands extras to the messaging service
 * as an Intent and inspects what the shadow NotificationManager holds. The offline test switches
 * the shadow connectivity state, broadcasts the change and checks that an order is sent only once
 * the network is back.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.fcm.MyQualevioMessagingService;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

public class NotificationsTest extends AccountJobsBase {

    @Test
    public void listIsNewestFirstAndOpensTheOrder() {
        // Changed before openAccount, so the login's download already carries this status and the
        // summary opened later can show it.
        server.user(USER).orders.get(0).addProperty("status", 4); // order 701 waits
        openAccount();
        JsonObject news = new JsonObject(); // one more since the login's download, not about an order
        news.addProperty("id", 603);
        news.addProperty("type", 12);
        news.addProperty("itemId", "5");
        news.addProperty("date", "2024-03-09T08:00:00");
        news.addProperty("content", "New colours are in the assortment.");
        news.addProperty("unread", true);
        // Taken under the server's lock because the server reads this list while it answers the
        // app's requests.
        synchronized (server) {
            server.user(USER).notifications.add(server.touch(news));
        }
        click(string(R.string.notifications));
        waitForText("New colours are in the assortment.");
        List<String> list = texts();
        // The list message names the whole screen if the title is not first; index 1 is then the
        // date header of the newest entry.
        assertEquals(list.toString(), 0, list.indexOf("Notifications")); // the title
        // The header is the date part of the newest entry's timestamp, its time of day dropped.
        assertEquals("2024-03-09", list.get(1));
        // Indexes are positions in the screen's text list, so a smaller index means higher on
        // screen, that is, newer.
        assertTrue(list.indexOf("New colours are in the assortment.") < list.indexOf("Your order has been shipped."));
        assertTrue(list.indexOf("Your order has been shipped.") < list.indexOf("Your order has been confirmed."));

        // Tapping the notification that is not about an order leaves the list in place, which the
        // next assert checks.
        click("New colours are in the assortment.");
        assertTrue(shows("Your order has been confirmed.")); // opens nothing
        click("Your order has been confirmed.");
        waitForText(string(R.string.order_summary_title));
        String shown = texts().toString();
        // The number, status and address all have to belong to the same order for these four
        // asserts to pass together.
        assertTrue(shown, shows("00001")); // order 701's number from the server
        assertTrue(shown, shows(string(R.string.order_waiting)));
        assertTrue(shown.contains("Stoczniowa 12")); // and its delivery address, not 702's
        assertFalse(shown.contains("Magazynowa 4"));
    }

    /**
     * Extras come as key/value pairs: extras[0] is a key and extras[1] its value, and so on. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key. startCommand(0, 1) runs the
     * service's onStartCommand at once, with no flags and start id 1.
     */
    private void push(String... extras) {
        Intent message = new Intent(activity, MyQualevioMessagingService.class);
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyQualevioMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsNotificationOnlyWithABody() {
        launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The id extra, "42" here, becomes the id under which the notification is posted, which
        // the lookup on the next line relies on.
        push("notification.body", "Order 00003 has been shipped.", Notifications.NOTIFICATION_ID, "42");
        android.app.Notification shown = shadowOf(manager).getNotification(42);
        assertNotNull(shown);
        assertEquals(Notifications.CHANNEL_ID, shown.getChannelId());
        // The channel has to exist on the manager as well as being named on the notification.
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_ID));
        assertEquals("Order 00003 has been shipped.", shadowOf(shown).getContentText());
        assertEquals(string(R.string.gcm_message_title), shadowOf(shown).getContentTitle());
        // The tap intent saved in the PendingIntent has to open the main activity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainFragmentActivity.class.getName(), opens.getComponent().getClassName());

        // A message with an order id but no body adds nothing: the manager still holds only the
        // one notification.
        push("orderId", "701");
        assertEquals(1, shadowOf(manager).size());
    }

    /** Reports the network down or up as the system does: a new state and its broadcast. */
    private void network(boolean up) {
        // A null active network is how the shadow reports no connection; the CONNECTIVITY_ACTION
        // broadcast makes listeners read the new state.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two seconds of looper time covers the notice's delay; the test depends on this wait
        // being longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the notice waits 1.5 s
    }

    @Test
    public void offlineShowsNoticeAndOrderDialogThenOrdersOnceBackOnline() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        clickItem("Nordcoat Primer 100 NP100");
        ((TextView) activity.findViewById(R.id.product_units_count)).setText("1");
        click(string(R.string.add_to_basket));
        click(string(R.string.dialog_button_go_to_basket));
        click(string(R.string.go_to_summary));
        click("I accept the terms and conditions of sale*");

        // Going offline with the summary already open makes the notice appear on that screen.
        network(false);
        assertTrue(texts().toString(), shows(string(R.string.no_connection_title_text)));
        click(string(R.string.place_order));
        assertTrue(shows(string(R.string.no_connection_text)));
        // Confirming the no-connection dialog sends nothing: the server still holds only the two
        // orders it started with.
        click(string(android.R.string.yes));
        assertEquals(2, server.user(USER).orders.size());

        network(true);
        assertFalse(texts().toString(), shows(string(R.string.no_connection_title_text)));
        click(string(R.string.place_order));
        // waitFor polls until the order arrives, since the app sends it asynchronously.
        waitFor("the order on the server", () -> server.user(USER).orders.size() == 3);
    }
}
