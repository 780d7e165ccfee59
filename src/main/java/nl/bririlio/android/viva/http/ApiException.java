package nl.bririlio.android.viva.http;

/**
 * Thrown by ApiClient when a request cannot be sent, for example without a network connection.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}
}
