package nl.bririlio.android.viva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

import hu.bririlio.spns.android.gcm.SpnsManager;

/**
 * Turns a tapped push notification into a start of CategorySelectorActivity, carrying the article
 * id that it opens.
 */
public class PushOpenedReceiver  extends BroadcastReceiver {
	  @Override
      public void onReceive(Context context, Intent intent) {
	      	
	      	String intentAction = intent.getAction();
	      	if(SpnsManager.notificationOpenedAction.equals(intentAction)) {
	      	    String articleId = intent.getExtras().getString("articleId");
	      		VivaApp.getTracker().send(MapBuilder.createEvent("push_notification", "open", articleId, null).build());
	      	    Intent launchIntent = new Intent(context, CategorySelectorActivity.class);
	      	    launchIntent.putExtra("article_id", articleId);
	      	    // The MAIN action with the LAUNCHER category makes the start look like a launch
	      	    // from the home screen.
	      	    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	          launchIntent.setAction(Intent.ACTION_MAIN);
	          // NEW_TASK is required when starting an activity from a receiver context. CLEAR_TOP
	          // reuses an existing CategorySelectorActivity and drops the activities above it.
	          launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          context.startActivity(launchIntent);
	      	}
	      	else if(SpnsManager.notificationOpenedAction.equals(intentAction)) {
	      		return;
	      	}
    }
}
