/*
 * Sends this device's push token to the SPNS registration server as a background task, with PUT to
 * subscribe (carrying tags and quiet hours as a JSON body) or DELETE to unsubscribe. It marks the
 * stored settings dirty before the request and clears the mark only on a 200, 201 or 204 reply, so
 * a failed exchange is repeated on the next initialize. Whatever the outcome, one broadcast
 * reports that the call finished, with an "error" extra when it failed.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenTask extends SpnsHttpTask {

	private String deviceToken;
	private boolean subscribe; 
	/**
	 * Quiet-time bounds are formatted as 24-hour "HH:mm", e.g. 22:30; Locale.US keeps the digits
	 * ASCII whatever the device language is.
	 */
	private static final SimpleDateFormat quietTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	
	public DeviceTokenTask(Context context, String deviceToken, boolean subscribe) {
		super(context);
		this.deviceToken = deviceToken;
		this.subscribe = subscribe;
	}

	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

	@Override
	public void run() {
		// The base URL comes from the "registerUrl" setting or the built-in default;
		// "apids/<token>" is appended directly, so the base must end with a slash.
		StringBuilder sb = new StringBuilder( SpnsManager.getInstance().getSettings().getServerUrl(
				"registerUrl", "https://register.push-server.example/api/" ));
		OutputStream out = null;
		JSONObject json = new JSONObject();
		Intent broadcastIntent = new Intent( subscribe? SpnsManager.registrationFinishedAction : 
			SpnsManager.unregistratedAction );
		// The category limits delivery to receivers whose filter lists this app's package name.
		broadcastIntent.addCategory( context.getPackageName() );
		
		PushPreferences sharedPrefs = SpnsManager.getInstance().getSettings();
		// The stored device id is dropped and the dirty flag set before anything is sent, so a
		// request that fails or never completes leaves the settings marked for resync.
		sharedPrefs.remove( "deviceId" );
		sharedPrefs.setDirty( true );
		try {
			sb.append( "apids/" ).append( deviceToken );
			
			// open http connection to spns server
            HttpURLConnection conn = openConnection(
                    new URL(sb.toString()),
                    subscribe ? "PUT" : "DELETE",
                    sharedPrefs.getSpnsSecret());

			// Only a subscribe sends a body, and the tags key is included only when the tag list
			// is non-empty.
			if( subscribe ) {
				
				// Create multiple tag support:
				if( sharedPrefs.getTags() != null &&
						sharedPrefs.getTags().size() > 0 )
						json.put( "tags", new JSONArray(sharedPrefs.getTags()) );
				
				// Set the quiet time if enabled:
				if( sharedPrefs.isQuietTimeEnabled() ) {
				  JSONObject quietTime = new JSONObject();
				  // times[0] is the start and times[1] the end; both are rendered in the default
				  // time zone, whose ID is sent as "tz" so the server can read the clock times.
				  Date[] times = sharedPrefs.getQuietTimes();
				  quietTime.put( "start", quietTimeFormat.format( times[0] ));
				  quietTime.put( "end", quietTimeFormat.format( times[1] ));
				  json.put( "quiettime", quietTime );
				  json.put( "tz", TimeZone.getDefault().getID() );
				}
				
				out = conn.getOutputStream();
				out.write( json.toString().getBytes() );
			}
			
			// Reading the response code sends the request and waits for the reply.
			int responseCode = conn.getResponseCode();
			conn.disconnect();
			if( responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED
					|| responseCode == HttpURLConnection.HTTP_NO_CONTENT ) {
				//We will notify the UI
				sharedPrefs.setDirty( false );
			} else {
				// Any other status takes the IOException path, so the message, e.g. "Bad response
				// code: 500", goes into the broadcast and the dirty flag stays set.
				throw new IOException( "Bad response code: " + responseCode );
			}
		} catch( IOException ex ) {
			broadcastIntent.putExtra( "error", ex.getMessage() );
			if( SpnsManager.loggingEnabled )
				Log.e( SpnsManager.class.getSimpleName(), "Error sending deviceToken", ex );
		} catch( JSONException ex ) {
			// This should be a never-happen
			//  event for SPNS JSON structures.
			broadcastIntent.putExtra( "error", ex.getMessage() );
		} finally { 
			// Sent in finally so receivers hear about success and failure alike.
			context.sendBroadcast( broadcastIntent );
			
			if( out != null )
				try {
					out.close();
				} catch( IOException ex ) {}
		}
	}
}
