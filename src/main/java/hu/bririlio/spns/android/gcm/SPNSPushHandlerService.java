package hu.bririlio.spns.android.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by a tapped push notification. Broadcasts SpnsManager.notificationOpenedAction with the
 * push's extras to this app's receivers that list the package name as a category.
 */
public class SPNSPushHandlerService extends IntentService {

	public SPNSPushHandlerService() {
		super("SPNSPushHandlerService");
	}

	@Override
	protected void onHandleIntent(Intent pushIntent) {
		Intent openedIntent = new Intent(SpnsManager.notificationOpenedAction);
		openedIntent.addCategory(getPackageName());
		openedIntent.setPackage(getPackageName());
		if (pushIntent.getExtras() != null) {
			openedIntent.putExtras(pushIntent.getExtras());
		}
		sendBroadcast(openedIntent);
	}
}
