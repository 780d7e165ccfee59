/*
 * Builds a custom action bar header from a layout and drives its search UI through view
 * visibilities. Search is closed when the search button shows, in typing mode when the input field
 * shows, and in filter mode when the search word label shows; openSearch, closeSearch and
 * showSearchWord move between these states. Clicks on the search and close buttons go through
 * onClick. SearchEditorActionListener handles Enter and reads the package-private context,
 * searchInput and searchListener fields. The registered SearchCallback is told each time search
 * opens or closes.
 */
package nl.bririlio.android.viva.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import nl.bririlio.android.viva.R;

public class ActionBarHeader implements View.OnClickListener {
	
	public ImageView logoView;
	public TextView titleView;
	public ImageView feedbackButton;
	public ImageView shareButton;
	public ImageView categoryButton;
	public ImageView refreshButton;
	private ImageView searchButton;
	private ImageView closeSearchButton;
	public TextView searchWordView;
	/**
	 * Package-private so SearchEditorActionListener can read the typed text and hide the keyboard
	 * for this field.
	 */
	AutoCompleteTextView searchInput;

	Context context;
	
	private View customView;
	private static final String[] countries = {"Belgium", "France", "Italy", "Germany", "Spain"};
	private ArrayAdapter suggestionAdapter;
	/**
	 * Set only by applySearchWord and null until then; while it is null, toggles and submits are
	 * not reported.
	 */
	SearchCallback searchListener;
	
	public ActionBarHeader(Context context, ActionBar actionBar) {
		this.context = context;
		
		//Disable the default title
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		
		//set the custom header's views
		actionBar.setCustomView(R.layout.actionbar_header);
	    actionBar.setDisplayShowCustomEnabled(true);
	    // The views are looked up inside the inflated custom view, so the layout must contain
	    // every id used below.
	    customView = actionBar.getCustomView();
	    
	    logoView = (ImageView) customView.findViewById(R.id.header_logo);
	    titleView = (TextView) customView.findViewById(R.id.header_title);
	    feedbackButton = (ImageView) customView.findViewById(R.id.action_feedback);
	    shareButton = (ImageView) customView.findViewById(R.id.action_share);
	    categoryButton = (ImageView) customView.findViewById(R.id.action_category);
	    refreshButton = (ImageView) customView.findViewById(R.id.action_refresh);
	    searchButton =  (ImageView) customView.findViewById(R.id.action_search);
	    closeSearchButton = (ImageView) customView.findViewById(R.id.action_close_search);
	    
	    searchWordView = (TextView) customView.findViewById(R.id.header_search_word);
	    searchInput = (AutoCompleteTextView) customView.findViewById(R.id.header_search);

	    suggestionAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, countries);
	    searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
	    
	    
	    //Set the click event
	    searchButton.setOnClickListener(this);
	    closeSearchButton.setOnClickListener(this);
	}
	
	/**
	 * Tells the listener that searching stopped, then hides the keyboard and every search view,
	 * leaving only the search button.
	 */
	public void closeSearch() {
		if (searchListener != null) {
			searchListener.onSearchToggled(false);
		}

		//hide keyboard
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);	    		    	
		
		//show the full action bar 				
		closeSearchButton.setVisibility(View.GONE);
		searchInput.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
		searchWordView.setVisibility(View.GONE);
	}
	
	/*
	 * Shows the search word in filter mode.
	 */
	public void showSearchWord(String word) {
		//Set the search word to display		
		searchWordView.setVisibility(View.VISIBLE);
		searchWordView.setText(word);
		searchInput.setVisibility(View.GONE);
		closeSearchButton.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Restores an earlier search state. With a null word only the search button is made visible;
	 * otherwise the header enters filter mode and notifies the callback. The callback is stored in
	 * both cases and receives later toggles.
	 */
	public void applySearchWord(String word, SearchCallback callback) {
		if (word == null) {
			searchButton.setVisibility(View.VISIBLE);
		} else {
			showSearchWord(word);
			if (callback != null) {
				callback.onSearchToggled(true);
			}
		}
		searchListener = callback;
	}
	
	/**
	 * The listener is notified before the views change; the keyboard is forced open so the focused
	 * input can take text at once.
	 */
	public void openSearch () {
		if (searchListener != null) {
			searchListener.onSearchToggled(true);
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);	    		
		//hide the search button
		searchButton.setVisibility(View.GONE);
		closeSearchButton.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.VISIBLE);
		searchInput.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public boolean isSearchWordShowing() {
	    return searchWordView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * True while the user is typing or while a submitted word is shown; the editor listener
	 * ignores Enter otherwise.
	 */
	public boolean isSearchActive() {
	    return searchInput.getVisibility() == View.VISIBLE || 
	    		searchWordView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
	    if (v == closeSearchButton) {
	    	closeSearch();
	    } else if (v == searchButton) {
	    	openSearch();
	    }		
	}
}
