package nl.bririlio.android.viva;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.common.SearchCallback;

/**
 * Handles search events of the category selector: opens the search results
 * and toggles the header buttons while the search is expanded.
 */
class SearchCallbackImpl implements SearchCallback {
    final CategorySelectorActivity activity;

    SearchCallbackImpl(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchSubmitted(String value) {
        // Collapsed before leaving, so the search is closed on return.
        activity.actionBar.closeSearch();
        Intent intent = new Intent(activity
                .getApplicationContext(), MainActivity.class);
        // The "searchKey" extra carries the query to MainActivity.
        intent.putExtra("searchKey", value);
        activity.startActivity(intent);
        // Records category "home", action "search", with the query as label.
        VivaApp.getTracker().send(
                MapBuilder.createEvent("home", "search", value, null)
                        .build());
    }

    @Override
    public void onSearchToggled(boolean expanded) {
        if (expanded) {
            // Hide the buttons while the search is expanded
            activity.actionBar.feedbackButton.setVisibility(View.GONE);
            activity.actionBar.logoView.setVisibility(View.GONE);
        } else {
            // The buttons are restored when the search collapses.
            activity.actionBar.feedbackButton.setVisibility(View.VISIBLE);
            activity.actionBar.logoView.setVisibility(View.VISIBLE);
        }
    }
}
