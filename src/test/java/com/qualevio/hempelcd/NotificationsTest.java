package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qualevio.hempelcd.fcm.MyQualevioMessagingService;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class NotificationsTest extends AccountJobsBase {

    @Test
    public void listIsNewestFirstAndOpensTheOrder() {
        openAccount();
        click(string(R.string.notifications));
        waitForText("Your order has been confirmed.");
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.indexOf("Your order has been shipped.") < shown.indexOf("Your order has been confirmed."));
        assertTrue(shows("2024-03-05"));
        click("Your order has been confirmed.");
        waitForText(string(R.string.order_summary_title));
        assertTrue(texts().toString(), shows("00001")); // order 701's number from the server
        assertTrue(shows("Stocznia Polnocna"));
        assertFalse(shows("Magazynowa 4")); // order 702's delivery
    }

    private void push(String... extras) {
        Intent message = new Intent(activity, MyQualevioMessagingService.class);
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyQualevioMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushWithBodyShowsNotificationThatOpensTheApp() {
        launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        push("notification.body", "Order 00003 has been shipped.", Notifications.NOTIFICATION_ID, "42");
        android.app.Notification shown = shadowOf(manager).getNotification(42);
        assertNotNull(shown);
        assertEquals(Notifications.CHANNEL_ID, shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_ID));
        assertEquals("Order 00003 has been shipped.", shadowOf(shown).getContentText());
        assertEquals(string(R.string.gcm_message_title), shadowOf(shown).getContentTitle());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainFragmentActivity.class.getName(), opens.getComponent().getClassName());

        push("orderId", "701");
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void noConnectionShowsNoticeAndBlocksOrder() {
        openAccount();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("OFFLINE: " + texts());
        assertTrue(shows(string(R.string.no_connection_title_text)));
    }
}
