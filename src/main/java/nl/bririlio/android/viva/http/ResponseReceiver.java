/*
 * Same dispatch as ActivityResponseReceiver, aimed at an HttpActivity: loads the stored body for
 * the broadcast's request id and calls onHttpSuccess for 200, 201 or 204, otherwise onHttpError
 * with the status.
 */
package nl.bririlio.android.viva.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

class ResponseReceiver extends BroadcastReceiver {
	
	final HttpActivity owner;
	
	ResponseReceiver(HttpActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String broadcastAction = intent.getStringExtra("broadcastAction");
		String requestIdentifier = intent.getStringExtra("REQUEST_IDENTIFIER");
		String myResponse = ResponseFileStore.readResponse(owner.getApplicationContext(), requestIdentifier + "httpResponse");
		// An absent STATUS_CODE extra defaults to 0 and is reported as an error.
		int statusCode = intent.getIntExtra("STATUS_CODE", 0);
		
		if (statusCode == HttpURLConnection.HTTP_OK ||
			statusCode == HttpURLConnection.HTTP_CREATED ||
			statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
			owner.onHttpSuccess(broadcastAction, myResponse, intent);
		} else {
			owner.onHttpError(broadcastAction, statusCode, myResponse, intent);
		}
	}

}
