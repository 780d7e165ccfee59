/*
 * Static accessors over two private SharedPreferences files: one holds app-wide flags, counters
 * and timestamps, and the other holds the signed-in user's id and chosen category. Every write
 * uses commit, so it is stored synchronously before the call returns. Login state depends only on
 * whether a user id is stored. The two age getters turn stored millisecond timestamps into whole
 * hours.
 */
package nl.bririlio.android.viva.common;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {
	private static final String GENERAL_PREFS_NAME = "GENERAL_PREFS_NAME";
	private static final String USER_PREFS_NAME = "USER_PREFS_NAME";

	private static final String PREFS_KEY_USER_ID = "PREFS_KEY_USER_ID";
	private static final String PREFS_KEY_SELECTED_CATEGORY_CODE = "PREFS_KEY_SELECTED_CATEGORY_CODE";
	private static final String PREFS_KEY_SELECTED_CATEGORY_NAME = "PREFS_KEY_SELECTED_CATEGORY_NAME";
	private static final String PREFS_KEY_IMAGE_CACHE_TIMESTAMP = "PREFS_KEY_IMAGE_CACHE_TIMESTAMP";
	private static final String PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP = "PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP";
	private static final String PREFS_SUGGESTION_SHOW = "PREFS_SUGGESTION_SHOW";
	private static final String SPNS_INITALIZED = "SPNS_INITALIZED";
	
	public static void saveInitialized(Context context, boolean initialized) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SPNS_INITALIZED,
				initialized).commit();
	}
	
	public static boolean isInitialized(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SPNS_INITALIZED, false);
	}

	public static void saveSuggestionShowCount(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit()
				.putInt(PREFS_SUGGESTION_SHOW,
						value).commit();
	}

	public static void saveUserId(Context context, String user_id) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PREFS_KEY_USER_ID, user_id).commit();
	}

	public static void saveSelectedCategory(Context context, String code,
			String name) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit()
				.putString(PREFS_KEY_SELECTED_CATEGORY_CODE, code)
				.putString(PREFS_KEY_SELECTED_CATEGORY_NAME, name).commit();
	}

	public static void saveImageCacheTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit()
				.putLong(PREFS_KEY_IMAGE_CACHE_TIMESTAMP,
						System.currentTimeMillis()).commit();
	}

	/**
	 * A stored value of 0 and a missing key both count as no timestamp.
	 */
	public static boolean hasImageCacheTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(PREFS_KEY_IMAGE_CACHE_TIMESTAMP, 0) != 0;
	}

	/**
	 * Returns whole hours since the stored timestamp, truncated; for example, 5,400,000 ms elapsed
	 * gives 1. With no stored time the default is the current time, so the age comes out 0. When
	 * the difference is zero or negative, as with a timestamp in the future, the current time is
	 * saved in its place.
	 */
	public static int getImageCacheAgeHours(Context context) {
		int timeAge = 0;

		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		long timeSet = settings.getLong(PREFS_KEY_IMAGE_CACHE_TIMESTAMP,
				System.currentTimeMillis());
		long diff = System.currentTimeMillis() - timeSet;
		if (diff <= 0)
			saveImageCacheTime(context);
		else
			timeAge = (int) (diff / 1000 / 60 / 60);

		return timeAge;
	}
	
	public static void saveArticleRefreshTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit()
				.putLong(PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP,
						System.currentTimeMillis()).commit();
	}
	
	/**
	 * Removing the key makes hasArticleRefreshTime return false until a new time is saved.
	 */
	public static void clearArticleRefreshTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().remove(PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP).commit();
	}
	
	public static boolean hasArticleRefreshTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP, 0) != 0;
	}
	
	/**
	 * Uses the same hour computation as getImageCacheAgeHours, applied to the article refresh
	 * timestamp.
	 */
	public static int getArticleRefreshAgeHours(Context context) {
		int timeAge = 0;

		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		long timeSet = settings.getLong(PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP,
				System.currentTimeMillis());
		long diff = System.currentTimeMillis() - timeSet;
		if (diff <= 0)
			saveArticleRefreshTime(context);
		else
			timeAge = (int) (diff / 1000 / 60 / 60);

		return timeAge;
	}

	public static String getUserId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(PREFS_KEY_USER_ID, null);
	}

	/**
	 * Logged in means a user id string is stored; saveUserId with null removes the key, as
	 * SharedPreferences.Editor treats a null string as a removal.
	 */
	public static boolean isLoggedIn(Context context) {
		return getUserId(context) != null;
	}

	public static String getSelectedCategoryCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(PREFS_KEY_SELECTED_CATEGORY_CODE, null);
	}

	/**
	 * The defaults differ: a missing category name reads as an empty string, while a missing code
	 * reads as null.
	 */
	public static String getSelectedCategoryName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(PREFS_KEY_SELECTED_CATEGORY_NAME, "");
	}

	public static int getSuggestionShowCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(PREFS_SUGGESTION_SHOW, 0);
	}

}
