/*
 * Turns an incoming push message that carries a notification body into a local notification that
 * opens the main activity when tapped. Messages without a notification part or without a body are
 * dropped. The notification id comes from the message data under Notifications.NOTIFICATION_ID
 * when that value parses as a number, and from the current time otherwise. Messages that share an
 * id therefore replace one another, while time-based ids make each notification a separate entry.
 */
package com.qualevio.hempelcd.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualevio.hempelcd.Notifications;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.Date;

public class MyQualevioMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification message = remoteMessage.getNotification();
        // Data-only messages and notifications with no body end here, so nothing is shown for
        // them.
        if(message == null || message.getBody() == null)
            return;

        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pending intent uses request code 0 and FLAG_ONE_SHOT, so it can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, Notifications.CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon_logo_qualevio)
                        .setContentTitle(getString(R.string.gcm_message_title))
                        .setContentText(message.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Notification id comes from the message data, falling back to the current time
        long id;
        if(remoteMessage.getData().containsKey(Notifications.NOTIFICATION_ID)){
            try{
                // Any parse failure, such as "abc" or an empty value, drops to the time-based id
                // in the catch.
                id = Long.parseLong(remoteMessage.getData().get(Notifications.NOTIFICATION_ID));
            }catch(Exception e){
                id = new Date().getTime();
            }
        }else{
            id = new Date().getTime();
        }
        // The cast keeps only the low 32 bits of the long: an id of 5 stays 5, but a millisecond
        // timestamp wraps to an unrelated int, which may be negative.
        manager.notify((int)id, notificationBuilder.build());
    }
}
