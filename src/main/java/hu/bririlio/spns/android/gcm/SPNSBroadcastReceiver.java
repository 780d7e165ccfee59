package hu.bririlio.spns.android.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCM receiver that hands incoming messages to SPNSIntentService
 */
public class SPNSBroadcastReceiver extends GCMBroadcastReceiver {

	/**
	 * Routes GCM intents to SPNSIntentService in place of the default service class name.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return SPNSIntentService.class.getName();
	}
}
