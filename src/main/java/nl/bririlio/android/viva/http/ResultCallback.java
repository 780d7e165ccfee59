/*
 * Callback interface with a single hook, onNoConnection, taking no arguments.
 */
package nl.bririlio.android.viva.http;

public interface ResultCallback {
	
	public void onNoConnection();
}
