/*
 * Rebuilds CustomPushNotificationBuilder objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray delegate to typed helpers that call the parcel constructor or
 * allocate an empty array.
 */
package hu.bririlio.spns.android.gcm;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomPushNotificationBuilderCreator implements Parcelable.Creator {
	public CustomPushNotificationBuilder parseParcel(Parcel source) {
		return new CustomPushNotificationBuilder(source);
	}
	public CustomPushNotificationBuilder[] createArray(int size) {
		return new CustomPushNotificationBuilder[size];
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
