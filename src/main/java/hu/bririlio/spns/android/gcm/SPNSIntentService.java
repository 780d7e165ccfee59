package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

/**
 * SPNS extending the GCMBaseIntentService
 */
public class SPNSIntentService extends GCMBaseIntentService {
	
	/**
	 * Will be called when a push notification arrives
	 * The Intent contains all extra data from the push. All extra values are URL-decoded
	 * before they are used.
	 */
	@Override
	protected void onMessage(Context context, Intent pnIntent) {
		// Loaded first so loggingEnabled reflects the configuration for this message.
		SpnsManager.loadDebugFlag(context);
		if (SpnsManager.loggingEnabled) Log.d(getClass().getSimpleName(), "Message: "+ pnIntent.getStringExtra("alert"));
		
		// decode values
		HashMap values = new HashMap(pnIntent.getExtras().size());
		// A value that fails to decode (or is no string) is left out; the other keys are kept.
		for (String key : (Set<String>)pnIntent.getExtras().keySet()) {
			try {
				values.put(key, URLDecoder.decode(pnIntent.getStringExtra(key), "UTF-8"));
			} catch (Exception e) {
				if (SpnsManager.loggingEnabled) Log.w(getClass().getSimpleName(), "Encoding not supported", e);
			}
		}
        		
		// send notification
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		PushPreferences prefs = new PushPreferences(context);
		// Falls back to the basic builder when none has been stored.
		PushNotificationBuilder notiBuilder = (PushNotificationBuilder)prefs.getParcelable(SpnsManager.notificationBuilderKey);
		if (notiBuilder==null)
			notiBuilder = new BasicPushNotificationBuilder();
		try {
			// A missing alert extra throws here. No notification is shown, but the broadcast below
			// is still sent.
			String alert = URLDecoder.decode(pnIntent.getStringExtra(SpnsManager.alertKey), "UTF-8");
			Notification notification = notiBuilder.buildNotification(context, alert, values);
			if (notification!=null) {
				// Reset so only the user's preferences choose the defaults. With DEFAULT_SOUND
				// set, the platform plays its default sound instead of a builder's custom sound.
				notification.defaults = 0;
				if (prefs.isSound()) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (prefs.isVibrate()) {
		            notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if (prefs.isLights()) {
		            notification.defaults |= Notification.DEFAULT_LIGHTS;
				}
				// An equal id replaces the notification already showing.
				notificationManager.notify(notiBuilder.notificationId(alert, values), notification);
			}
		} catch (Exception e) {
			if (SpnsManager.loggingEnabled) Log.w(getClass().getSimpleName(), "Error building notification", e);
		}
		
		// send broadcast message to foreground activities
		Intent broadcastIntent = new Intent(SpnsManager.pushReceivedAction, pnIntent.getData());
		broadcastIntent.setType(pnIntent.getType());
		// Receivers must list the package name as a category in their filter to match, and only
		// this app's receivers get the payload.
		broadcastIntent.addCategory(context.getPackageName());
		broadcastIntent.setPackage(context.getPackageName());
		for (String key : (Set<String>)values.keySet()) {
			broadcastIntent.putExtra(key, (String)values.get(key));
		}
        context.sendBroadcast(broadcastIntent);        
    }
 
	/**
	 * Returns the GCM sender ID from spns.properties
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		// Single sender id. It is null when the property is missing.
		return new String[] {new PushPreferences(context).getGcmSender()};
	}
	
	/**
	 * Will be called on GCM errors. Broadcasts the error id to the application.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		SpnsManager.loadDebugFlag(context);
		if (SpnsManager.loggingEnabled) Log.e(getClass().getSimpleName(), "Error: "+errorId);
		Intent errorIntent = new Intent(SpnsManager.errorAction);
		errorIntent.putExtra(SpnsManager.errorDescriptionKey, errorId);
		errorIntent.addCategory(context.getPackageName());
        context.sendBroadcast(errorIntent);
	}

	/**
	 * Will be called when GCM registers the device. It will initialize SPNS
	 * and run a DeviceTokenTask for the new registration id
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		SpnsManager.loadDebugFlag(context);
		if (SpnsManager.loggingEnabled) Log.d(getClass().getSimpleName(), "GCM Reg Id: "+registrationId);
		// Must run before getInstance().
		SpnsManager.initialize(context);
		SpnsManager.getInstance().runTask(new DeviceTokenTask(context, registrationId, true));
	}

	/**
	 * Will be called when GCM unregisters the device. For a non-empty id it
	 * runs a DeviceTokenTask with the registration flag cleared
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		SpnsManager.loadDebugFlag(context);
		if (SpnsManager.loggingEnabled) Log.d(getClass().getSimpleName(), "GCM Unreg Id: "+registrationId);
		// A null or empty id sends nothing.
		if (registrationId!=null && registrationId.length()>0) {
			SpnsManager.initialize(context);
			SpnsManager.getInstance().runTask(new DeviceTokenTask(context, registrationId, false));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
