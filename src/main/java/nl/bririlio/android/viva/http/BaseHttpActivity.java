/*
 * Base activity that gets HTTP response broadcasts only while in the foreground: the receiver is
 * registered in onResume and removed in onPause.
 */
package nl.bririlio.android.viva.http;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class BaseHttpActivity extends SherlockFragmentActivity implements HttpListener {
	
	private final BroadcastReceiver responseReceiver = new ActivityResponseReceiver(this);
	
	protected boolean isSmallScreen() {
		// Masks out the size class; undefined, small and normal all rank below LARGE.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
	public void onPause() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored.
			unregisterReceiver(responseReceiver);
		} catch(IllegalArgumentException e) {
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	    IntentFilter filter = new IntentFilter("BROADCAST_HTTP_RESPONSE");
	    registerReceiver(responseReceiver, filter);
	}
}
