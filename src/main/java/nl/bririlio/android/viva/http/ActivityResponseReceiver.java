/*
 * Turns an HTTP response broadcast into a callback on the owning BaseHttpActivity. It loads the
 * stored body from ResponseFileStore by request id, then calls onNetworkSuccess for 200, 201 or
 * 204, or onNetworkError otherwise.
 */
package nl.bririlio.android.viva.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

class ActivityResponseReceiver extends BroadcastReceiver {
	
	final BaseHttpActivity activity;
	
	ActivityResponseReceiver(BaseHttpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String broadcastAction = intent.getStringExtra("broadcastAction");
		String requestIdentifier = intent.getStringExtra("REQUEST_IDENTIFIER");
		// The body file name is the request id plus the suffix "httpResponse"; a missing file
		// yields an empty string.
		String myResponse = ResponseFileStore.readResponse(activity.getApplicationContext(), requestIdentifier + "httpResponse");
		// If the STATUS_CODE extra is absent it reads as 0, which goes to the error branch.
		int statusCode = intent.getIntExtra("STATUS_CODE", 0);
		
		if (statusCode == HttpURLConnection.HTTP_OK ||
			statusCode == HttpURLConnection.HTTP_CREATED ||
			statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
			activity.onNetworkSuccess(broadcastAction, myResponse, intent);
		} else {
			activity.onNetworkError(broadcastAction, statusCode, myResponse, intent);
		}
	}

}
