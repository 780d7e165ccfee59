/*
 * Base activity whose subclasses take API responses through the two abstract callbacks; the
 * receiver is registered in onResume and removed in onPause, so responses broadcast while paused
 * are not received.
 */
package nl.bririlio.android.viva.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Plain activity that receives the API responses through ResponseReceiver while it is resumed.
 */
public abstract class HttpActivity extends Activity {

	private final BroadcastReceiver responseReceiver = new ResponseReceiver(this);

	public abstract void onHttpSuccess(String action, String response, Intent data);

	public abstract void onHttpError(String action, int statusCode, String response, Intent data);

	@Override
	public void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the exception is ignored so that super.onPause still runs.
		try {
			unregisterReceiver(responseReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(responseReceiver, new IntentFilter("BROADCAST_HTTP_RESPONSE"));
	}
}
