/*
 * The Parcelable creator for NoPushNotificationBuilder. It reads nothing from the source parcel
 * and returns a new instance each time, while newArray allocates an empty typed array.
 */
package hu.bririlio.spns.android.gcm;

import android.os.Parcel;
import android.os.Parcelable;

final class NoPushNotificationBuilderCreator implements Parcelable.Creator {
	public NoPushNotificationBuilder parseParcel(Parcel source) {
		return new NoPushNotificationBuilder();
	}
	public NoPushNotificationBuilder[] createArray(int size) {
		return new NoPushNotificationBuilder[size];
	}
	@Override
	public Object createFromParcel(Parcel source) {
		return parseParcel(source);
	}
	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
}
