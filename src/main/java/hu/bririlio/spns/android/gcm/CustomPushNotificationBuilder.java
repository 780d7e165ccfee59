/*
 * Builds a push notification that can show a custom layout, play a chosen sound and carry ticker
 * text, and stores these settings as a Parcelable. buildNotification makes a tap intent to
 * SPNSPushHandlerService holding the alert and the payload. It then either fills a RemoteViews
 * from layoutId or, when layoutId is 0, uses the standard builder with the app's label.
 * notificationId follows the same rule as the basic builder, and the parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Map;
import java.util.Set;

public class CustomPushNotificationBuilder implements PushNotificationBuilder {

	public static final Parcelable.Creator CREATOR = new CustomPushNotificationBuilderCreator();

	/**
	 * The value -1 means no fixed id; any positive value makes every push reuse that id.
	 */
	public int fixedId = -1;
	/**
	 * Resource ids for the custom layout, for the image it draws, and for the image and text views
	 * inside it. reserved is only carried through the parcel.
	 */
	public int layoutId, imageResId, imageViewId, textViewId, reserved;
	public Uri soundUri;
	public int iconRes;
	
	public String tickerText;
	
	/**
	 * For example, fixedId 7 returns 7 for any alert, while the default -1 yields alert.hashCode()
	 * plus the payload map's hash. alert must be non-null.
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
		Intent startIntent = new Intent(context, SPNSPushHandlerService.class);
		// A data URI per alert keeps PendingIntents for different alerts apart, since intent
		// matching ignores extras.
		startIntent.setData(Uri.parse("spns://"+IoUtils.toPaddedHex(alert)));
		startIntent.putExtra("pushAlert", alert);
		if (values!=null) {
			for (String key : (Set<String>)values.keySet()) {
				// Every payload value must be a String, or this cast throws.
				startIntent.putExtra(key, (String)values.get(key));
			}
		}
		PendingIntent contentIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
		
		RemoteViews contentView = null;
		// Zero means no custom view: the platform's own shows the app's label and the alert.
		// textViewId and imageViewId must name views inside layoutId.
		if (layoutId != 0) {
			contentView = new RemoteViews(context.getPackageName(), layoutId);
			contentView.setTextViewText(textViewId, alert);
			contentView.setImageViewResource(imageViewId, imageResId);
		}
		
		// With a custom view, a bare Notification is used and everything is set by field; the
		// builder path adds only the title and text.
		Notification notification = (contentView != null) ? new Notification() : new Notification.Builder(context)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert).build();
		// The icon, auto-cancel and the tap intent are set on both paths.
		notification.icon = iconRes;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (contentView!=null) {
			notification.contentView = contentView;
		}
		if (soundUri!=null) {
			// Plays the custom sound on the notification stream.
			notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			notification.sound = soundUri;
		}
		if(tickerText!=null)
		{
			notification.tickerText=tickerText;
		}
		notification.contentIntent = contentIntent;
		return notification;
	}
	
	///////////
	// PARCEL
	///////////
	
	public CustomPushNotificationBuilder() {}
	
	public CustomPushNotificationBuilder(Parcel parcel) {
		// This class's loader is passed to readParcelable to rebuild the sound Uri. The fields
		// follow writeToParcel's order, with each optional one behind a 1/0 presence byte.
		ClassLoader loader = getClass().getClassLoader();
		// int members
		this.fixedId = parcel.readInt();
		this.layoutId = parcel.readInt();
		this.imageResId = parcel.readInt();
		this.imageViewId = parcel.readInt();
		this.textViewId = parcel.readInt();
		this.reserved = parcel.readInt();
		// soundUri parcelable member
		if (parcel.readByte()==1) {
			
			this.soundUri = (Uri) parcel.readParcelable(loader);
		}
		// icon
		this.iconRes = parcel.readInt();
		
		// string member
		if (parcel.readByte()==1) {
			// The string slot is read and discarded to stay aligned with the bytes after it;
			// writeToParcel always marks this slot as absent.
			parcel.readString();
		}
		// tickerText 
		try {
		// Any exception while reading the ticker is logged and leaves tickerText null.
		if (parcel.readByte()==1) {
			
				this.tickerText = parcel.readString();
			
		}}catch(Exception ex)
		{if (SpnsManager.loggingEnabled) Log.i(getClass().getSimpleName(), "TickerText is not defined");}
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		// int members
		out.writeInt(this.fixedId);
		out.writeInt(this.layoutId);
		out.writeInt(this.imageResId);
		out.writeInt(this.imageViewId);
		out.writeInt(this.textViewId);
		out.writeInt(this.reserved);
		// soundUri parcelable member
		if (soundUri!=null) {
			out.writeByte((byte)1);
			out.writeParcelable(soundUri, 0);
		} else {
			out.writeByte((byte)0);
		}
		// icon
		out.writeInt(this.iconRes);
		// string member
		out.writeByte((byte)0);
		// tickerText
		if (this.tickerText!=null) {
			// Writes presence byte 1 and then the text; when there is no ticker, only 0 is
			// written.
			out.writeByte((byte)1);
			out.writeString(this.tickerText);
		} else {
			out.writeByte((byte)0);
		}
	}
}
