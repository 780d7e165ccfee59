/*
 * Handles the Enter key in the header's search field: it hides the keyboard, passes the typed text
 * to the header's SearchCallback if one is set, then clears the field.
 */
package nl.bririlio.android.viva.common;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final ActionBarHeader header;

	SearchEditorActionListener(ActionBarHeader header) {
		this.header = header;
	}

	/**
	 * Consumes only a non-null Enter key-down while search is active; IME actions that arrive
	 * without a KeyEvent return false.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		//If the event is a key-down event on the Enter button
		if (event != null 
				&& header.isSearchActive()
				&& (event.getAction() == KeyEvent.ACTION_DOWN) &&
		    (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				InputMethodManager imm = (InputMethodManager) header.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(header.searchInput.getWindowToken(), 0);
				if (header.searchListener != null) {
					String searchWord = header.searchInput.getText().toString();
					header.searchListener.onSearchSubmitted(searchWord);
				}
				header.searchInput.setText("");
		  return true;
		}
		return false;
	}
}
