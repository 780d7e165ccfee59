/*
 * Builds the default notification for an incoming push: the app's label as the title, its icon,
 * and the alert as the text. Tapping it starts SPNSPushHandlerService with the alert and every
 * payload value. notificationId chooses the id the notification is posted under, and the parcel
 * constructor and writeToParcel let the builder be stored as a Parcelable.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.Set;

public class BasicPushNotificationBuilder implements PushNotificationBuilder {

	public static final Parcelable.Creator CREATOR = new BasicPushNotificationBuilderCreator();

	public String title = null;
	public int fixedId = 0;
	public int iconRes = 0;
	
	/**
	 * A positive fixedId gives one id to every push, so each new push replaces the last one.
	 * Otherwise the id is alert.hashCode() plus the map's hash, which wraps on overflow; for
	 * example, the default fixedId 0 gives distinct alerts distinct ids. alert must be non-null.
	 */
	public int notificationId(String alert, Map values) {
		if (fixedId>0)
			return fixedId;
		int notificationId = alert.hashCode();
		if (values!=null)
			notificationId += values.hashCode();
		return notificationId;
	}
	
	public Notification buildNotification(Context context, String alert, Map values) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
	    }
		// The fallbacks are written into the fields, so later calls and any later parcelling keep
		// the resolved title and icon.
		if (title==null) {
			title = (String)((applicationInfo!=null) ? packageManager.getApplicationLabel(applicationInfo) : "N/A");
		}
		if (iconRes==0) {
			iconRes = (applicationInfo!=null) ? applicationInfo.icon : 0;
		}
		Intent startIntent = new Intent(context, SPNSPushHandlerService.class);
		startIntent.putExtra("pushAlert", alert);
		// The data URI differs for each alert, so PendingIntents for different alerts are not
		// merged, since extras play no part in intent matching.
		startIntent.setData(Uri.parse("spns://"+IoUtils.toPaddedHex(alert)));
		if (values!=null) {
			for (String key : (Set<String>)values.keySet()) {
				// Every payload value must be a String, or this cast throws.
				startIntent.putExtra(key, (String)values.get(key));
			}
		}
		// FLAG_ONE_SHOT lets the tap intent fire only once.
		PendingIntent contentIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
		Notification notification = new Notification.Builder(context).setSmallIcon(iconRes)
				.setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(alert).setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	///////////
	// PARCEL
	///////////
	
	public BasicPushNotificationBuilder() {}
	
	public BasicPushNotificationBuilder(Parcel parcel) {
		// string member
		if (parcel.readByte()==1) {
			// A presence byte of 1 comes before the title. The read order here must match
			// writeToParcel exactly.
			this.title = parcel.readString();
		}
		// int members
		this.fixedId = parcel.readInt();
		this.iconRes = parcel.readInt();
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		// string member
		if (this.title!=null) {
			out.writeByte((byte)1);
			out.writeString(this.title);
		} else {
			out.writeByte((byte)0);
		}
		// int members
		out.writeInt(this.fixedId);
		out.writeInt(this.iconRes);
	}

}
