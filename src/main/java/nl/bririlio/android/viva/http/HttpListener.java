package nl.bririlio.android.viva.http;

import android.content.Intent;

/**
 * Receives the responses that ActivityResponseReceiver reads for a BaseHttpActivity.
 */
public interface HttpListener {

	void onNetworkSuccess(String action, String response, Intent intent);

	void onNetworkError(String action, int statusCode, String response, Intent intent);
}
