package nl.bririlio.android.viva.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.common.PrefsHelper;

import org.json.JSONObject;

/**
 * Sends the requests of the news API. Each request runs in ApiRequestService, which answers with a
 * "BROADCAST_HTTP_RESPONSE" broadcast carrying the action name given here.
 */
public abstract class ApiClient {

	/**
	 * Requests sent and not answered yet, counted per action.
	 */
	private static final Map<String, Integer> pendingRequests = new HashMap<String, Integer>();

	public static String getBaseUrl(Context context) {
		return context.getString(R.string.api_base_url);
	}

	/**
	 * Asks for a user id when none is stored. Without a connection nothing is sent; the category
	 * refresh that follows reports the missing connection.
	 */
	public static void register(Context context) {
		if (PrefsHelper.getUserId(context) == null) {
			try {
				fetchUserId(context);
			} catch (ApiException e) {
				// Reported by the next request
			}
		}
	}

	/**
	 * ApiRequestService stores the id of a successful response with PrefsHelper.saveUserId.
	 */
	public static void fetchUserId(Context context) throws ApiException {
		send(context, "ACTION_POST_REGISTER", "POST", getBaseUrl(context) + "/users", "{}", null);
	}

	public static void logout(Context context) throws ApiException {
		PrefsHelper.saveUserId(context, null);
	}

	public static void registerDevice(Context context) throws ApiException {
		String body = new JSONObject(Collections.singletonMap("token",
				GCMRegistrar.getRegistrationId(context))).toString();
		send(context, "ACTION_POST_REGISTER_DEVICE", "POST", userUrl(context) + "/devices", body, null);
	}

	public static void refreshCategories(Context context) throws ApiException {
		send(context, "ACTION_GET_REFRESH_CATEGORIES", "GET", getBaseUrl(context) + "/categories", null, null);
	}

	public static void refreshCategoriesForUser(Context context) throws ApiException {
		send(context, "ACTION_GET_REFRESH_CATEGORIES", "GET", userUrl(context) + "/categories", null, null);
	}

	/**
	 * A null category code asks for the selected category's articles.
	 */
	public static void refreshArticles(Context context, String searchKey, String categoryCode)
			throws ApiException {
		Uri.Builder url = Uri.parse(getBaseUrl(context) + "/articles").buildUpon();
		String code = categoryCode != null ? categoryCode : PrefsHelper.getSelectedCategoryCode(context);
		if (code != null) {
			url.appendQueryParameter("category", code);
		}
		if (searchKey != null) {
			url.appendQueryParameter("q", searchKey);
		}
		send(context, "ACTION_GET_REFRESH_ARTICLES", "GET", url.build().toString(), null, null);
	}

	public static void fetchMoreArticles(Context context, String nextUrl) throws ApiException {
		send(context, "ACTION_GET_MORE_ARTICLES", "GET", nextUrl, null, null);
	}

	public static void openArticle(Context context, String articleId) throws ApiException {
		send(context, "ACTION_GET_ARTICLE", "GET", articleUrl(context, articleId), null, articleId);
	}

	public static void loadArticleDetails(Context context, String articleId) throws ApiException {
		send(context, "ACTION_GET_ARTICLE_DETAILS", "GET", articleUrl(context, articleId), null, articleId);
	}

	public static void fetchRelatedArticles(Context context, String articleId) throws ApiException {
		send(context, "ACTION_GET_ARTICLE_DETAILS", "GET",
				userUrl(context) + "/articles/" + Uri.encode(articleId) + "/related", null, articleId);
	}

	public static boolean isRequestPending(Context context, String action) {
		synchronized (pendingRequests) {
			return pendingRequests.containsKey(action);
		}
	}

	static void requestFinished(String action) {
		synchronized (pendingRequests) {
			Integer count = pendingRequests.remove(action);
			if (count != null && count > 1) {
				pendingRequests.put(action, count - 1);
			}
		}
	}

	private static String userUrl(Context context) {
		return getBaseUrl(context) + "/users/" + Uri.encode(PrefsHelper.getUserId(context));
	}

	private static String articleUrl(Context context, String articleId) {
		return getBaseUrl(context) + "/articles/" + Uri.encode(articleId);
	}

	/**
	 * Throws without a connected network. Otherwise the request goes to ApiRequestService, and the
	 * article id, when given, comes back in the response broadcast.
	 */
	private static void send(Context context, String action, String method, String url, String body,
			String articleId) throws ApiException {
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new ApiException("No network connection");
		}
		Intent request = new Intent(context, ApiRequestService.class);
		request.putExtra("broadcastAction", action);
		request.putExtra("REQUEST_IDENTIFIER", UUID.randomUUID().toString());
		request.putExtra("method", method);
		request.putExtra("url", url);
		request.putExtra("body", body);
		if (articleId != null) {
			request.putExtra("articleId", articleId);
		}
		synchronized (pendingRequests) {
			Integer count = pendingRequests.get(action);
			pendingRequests.put(action, count == null ? 1 : count + 1);
		}
		context.startService(request);
	}
}
