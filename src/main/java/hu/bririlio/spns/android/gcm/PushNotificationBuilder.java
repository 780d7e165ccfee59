/*
 * The contract for pluggable notification builders: one method picks the id a push is posted
 * under, the other builds its Notification, and being Parcelable lets a builder be stored.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Parcelable;

import java.util.Map;

public interface PushNotificationBuilder extends Parcelable {

	public int notificationId(String alert, Map values);
	public Notification buildNotification(Context context, String alert, Map values);
	
}
