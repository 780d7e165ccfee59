/*
 * Base for SPNS server requests that run as Runnables on an executor. openConnection prepares an
 * HttpURLConnection with the request method, a Basic Authorization header built from the fixed
 * user name "secret" and the caller's password, a JSON content type and no caching, enabling
 * output only for PUT and POST. For HTTPS it installs a socket factory whose certificate checks go
 * through PlatformTrustManager. Subclasses call it and then send the request themselves.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class SpnsHttpTask implements Handler.Callback, Runnable {

	protected Context context;
	protected Handler handler;

	public SpnsHttpTask(Context context) {
		super();
		// The application context is kept so a task that outlives an activity does not hold on to
		// it.
		this.context = context.getApplicationContext();
		// new Handler() binds to the calling thread's Looper, so tasks must be constructed on a
		// thread that has one, such as the main thread.
		this.handler = new Handler();
	}
	
	private String encodeCredentials(String login, String password) {
		// For example, password "abc" gives "secret:abc" and the header "Basic c2VjcmV0OmFiYw==";
		// NO_WRAP keeps the value on one line.
		String credentials = login + ":" + password;
		return "Basic "+ Base64.encodeToString(credentials.getBytes(),
				Base64.NO_WRAP );
	}
	
	private SSLSocketFactory createTrustingSocketFactory() {
		final TrustManager[] trustManagers = new TrustManager[] { new PlatformTrustManager(this) };
        SSLSocketFactory factory = null;
		try {
			SSLContext sc = SSLContext.getInstance( "TLS" );
			sc.init( null, trustManagers, new SecureRandom() );
			factory = sc.getSocketFactory();			
		} catch( Exception ex ) {
			// TODO handle the exception somehow
			ex.printStackTrace();
		}
		// Null when TLS setup fails; openConnection then leaves the connection's default factory
		// in place.
		return factory;
	}

    protected HttpURLConnection openConnection(URL url, String method, String password) throws IOException {
        HttpURLConnection connection = ((HttpURLConnection) url.openConnection());
        if (connection instanceof HttpsURLConnection) {
            SSLSocketFactory factory = createTrustingSocketFactory();
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
        connection.setRequestMethod(method);
     // Use "secret" as username for authentication:
        connection.setRequestProperty("Authorization", encodeCredentials( "secret", password ));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // DeviceTokenTask writes a body only for its PUT, so only PUT and POST need output.
        if ( "PUT".equals(method) || "POST".equals(method) ) {
            connection.setDoOutput(true);
        }
        return connection;
    }
}
