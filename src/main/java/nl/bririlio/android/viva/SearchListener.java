/*
 * Connects the search field to the main activity. Submitting shows the query, tracks a search
 * event, sets it as the store's search key and reloads the articles. Closing search restores the
 * title and hides the no-results view. If the activity was started with a searchKey extra, closing
 * finishes it; otherwise it clears a shown search and reloads.
 */
package nl.bririlio.android.viva;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.common.SearchCallback;

class SearchListener implements SearchCallback {
   final MainActivity activity;

   SearchListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSearchSubmitted(String query) {
      this.activity.actionBar.showSearchWord(query);
      MapBuilder event = MapBuilder.createEvent(this.activity.getCategoryName(), "search", query, null);
      VivaApp.getTracker().send(event.build());
      this.activity.articleStore.setSearchKey(query);
      this.activity.loadArticles(true, true);
   }

   @Override
   public void onSearchToggled(boolean opened) {
      // The title and search field take turns in the bar.
      if(opened) {
         this.activity.actionBar.titleView.setVisibility(View.GONE);
      } else {
         this.activity.actionBar.titleView.setVisibility(View.VISIBLE);
         this.activity.noResultsView.setVisibility(View.GONE);
         // A screen opened for a given search closes with the search instead of falling back to
         // the unfiltered list.
         if(this.activity.getIntent().getStringExtra("searchKey") != null) {
            this.activity.finish();
         } else if(this.activity.actionBar.isSearchWordShowing()) {
            // A null key clears the search filter before all articles are reloaded.
            this.activity.articleStore.setSearchKey(null);
            this.activity.loadArticles(true, true);
         }
      }
   }
}
