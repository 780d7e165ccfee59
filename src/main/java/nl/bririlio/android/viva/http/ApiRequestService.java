/*
 * Performs one HTTP request per start intent on the IntentService worker thread, using the method,
 * URL and optional JSON body that ApiClient.send puts in the extras. A successful register
 * response also stores the user id. The body is then written to a file named after the request
 * identifier and the action's pending count is lowered, both before the broadcast goes out.
 */
package nl.bririlio.android.viva.http;

import android.app.IntentService;
import android.content.Intent;

import hu.bririlio.spns.android.gcm.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.bririlio.android.viva.common.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one API request off the main thread, writes its body with ResponseFileStore and broadcasts
 * "BROADCAST_HTTP_RESPONSE" with the request's extras and the status code.
 */
public class ApiRequestService extends IntentService {

	public ApiRequestService() {
		super("ApiRequestService");
	}

	@Override
	protected void onHandleIntent(Intent request) {
		String action = request.getStringExtra("broadcastAction");
		int statusCode;
		String response;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getStringExtra("url"))
					.openConnection();
			connection.setRequestMethod(request.getStringExtra("method"));
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String body = request.getStringExtra("body");
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			statusCode = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null; a null
			// stream gives an empty response.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			response = in == null ? "" : new String(IoUtils.readAllBytes(in), "UTF-8");
			connection.disconnect();
		} catch (IOException e) {
			// A request that fails in transit is answered as a timeout
			statusCode = HttpURLConnection.HTTP_UNAVAILABLE;
			response = "";
		}

		if ("ACTION_POST_REGISTER".equals(action) && (statusCode == HttpURLConnection.HTTP_OK
				|| statusCode == HttpURLConnection.HTTP_CREATED)) {
			try {
				// A 200 or 201 body without an id leaves the stored id unchanged, and the
				// JSONException is only printed.
				PrefsHelper.saveUserId(getApplicationContext(), new JSONObject(response).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ResponseFileStore.writeResponse(getApplicationContext(),
				request.getStringExtra("REQUEST_IDENTIFIER") + "httpResponse", response);
		ApiClient.requestFinished(action);

		Intent broadcast = new Intent("BROADCAST_HTTP_RESPONSE");
		// Copying every request extra gives the receiver back broadcastAction, REQUEST_IDENTIFIER
		// and articleId.
		broadcast.putExtras(request);
		broadcast.putExtra("STATUS_CODE", statusCode);
		sendBroadcast(broadcast);
	}
}
