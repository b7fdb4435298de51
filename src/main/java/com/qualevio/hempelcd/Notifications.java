/*
 * String constants for notifications: an id key and a channel id.
 */
package com.qualevio.hempelcd;

public class Notifications {
	public static String NOTIFICATION_ID = "notificationId";

	public static String CHANNEL_ID = "MyQualevioNotificationChannel";

}
