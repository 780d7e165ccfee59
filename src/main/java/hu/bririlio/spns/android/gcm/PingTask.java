/*
 * Sends a GET ping for a registered device to the SPNS heartbeat server and only logs the outcome.
 * The constructor checks the device id, builds "<pingUrl>/apids/<deviceId>" and loads the app
 * secret, throwing at once if any of these fails, so run never starts without them. run opens an
 * authenticated connection through SpnsHttpTask, reads the status, logs it and then disconnects.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PingTask extends SpnsHttpTask {
	
	private static final String logTag = SpnsManager.class.getSimpleName();

    private final URL pingUrl;
    private final String appSecret;

    public PingTask(Context context, String deviceId) {
		super(context);

        // A null or empty id is rejected before any URL is built.
        if (deviceId == null || deviceId.length() == 0) {
			throw new IllegalArgumentException( "The registration ID must be given." );
		}

        try {
            this.pingUrl = buildPingUrl(deviceId);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("Failed to build the ping URL.", ex);
        }

        this.appSecret = loadAppSecret();
        // An empty secret is refused because it becomes the Basic auth password.
        if (appSecret == null || appSecret.length() == 0) {
            throw new IllegalStateException("No SPNS app secret is available.");
        }
	}

    private static String loadAppSecret() {
        return SpnsManager.getInstance().getSettings().getSpnsSecret();
    }

    /**
     * The base comes from the "pingUrl" setting or a default; appendPath encodes each segment, so
     * the device id stays a single path segment even if it contains a slash.
     */
    private static URL buildPingUrl(String deviceId) throws MalformedURLException {
        Uri.Builder b = Uri.parse(SpnsManager.getInstance().getSettings().getServerUrl(
                "pingUrl", "https://heartbeat.push-server.example/api/ping/")).buildUpon();
        b.appendPath("apids");
        b.appendPath(deviceId);

        Uri uri = b.build();
        return new URL(uri.toString());
    }

    @Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void run() {
        if (SpnsManager.loggingEnabled) {
            Log.d(logTag, "Preparing to send SPNS ping request.");
        }

        // If opening fails the task ends after logging; there is no connection to disconnect.
        HttpURLConnection connection;
        try {
            connection = openConnection(pingUrl, "GET", appSecret);
        } catch (IOException | RuntimeException ex) {
            if (SpnsManager.loggingEnabled) {
                Log.e(logTag, "Failed to open connection for the SPNS ping request", ex);
            }
            return;
        }

        try {
            int responseCode = connection.getResponseCode();
            // A 200 reply is read from the normal stream, anything else from the error stream,
            // which may be null when the server sent no body.
            InputStream responseBody = (responseCode == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (SpnsManager.loggingEnabled) {
                    Log.d(logTag, "Successful ping.");
                }
            } else {
                String responseMessage = connection.getResponseMessage();
                // Logged even when logging is disabled; the response body, if any, is dumped only
                // when logging is enabled.
                Log.w(logTag, String.format("Unsuccessful ping: HTTP %d %s", responseCode, responseMessage));

                if (SpnsManager.loggingEnabled && responseBody != null) {
                    // Each body line is logged as a separate info entry.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.i(logTag, line);
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            if (SpnsManager.loggingEnabled) {
                Log.e(logTag, "Failed to perform SPNS ping.", ex);
            }
        } finally {
            // Runs after success, a bad status or an exception alike.
            connection.disconnect();
        }
	}
}
