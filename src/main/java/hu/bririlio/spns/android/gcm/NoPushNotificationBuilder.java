/*
 * A push notification builder that builds nothing and keeps no fields, so it can be stored as a
 * parcelable and restored as an empty instance.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Builder that shows no notification: SPNSIntentService then only broadcasts the push.
 */
public class NoPushNotificationBuilder implements PushNotificationBuilder {

	public static final Parcelable.Creator CREATOR = new NoPushNotificationBuilderCreator();

	public int notificationId(String alert, Map values) {
		// Every push gets the same id, 0, whatever its alert or values.
		return 0;
	}

	public Notification buildNotification(Context context, String alert, Map values) {
		return null;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, so a parcel holds no fields for CREATOR to read back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		// No members
	}
}
