/*
 * Receives search open/close changes and submitted search words from the action bar header.
 */
package nl.bririlio.android.viva.common;

public interface SearchCallback {
	void onSearchToggled(boolean isSearching);
	void onSearchSubmitted(String searchWord);
}
