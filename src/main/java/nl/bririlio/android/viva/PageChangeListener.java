/*
 * Reacts only to page selection; both scroll callbacks are empty.
 */
package nl.bririlio.android.viva;

import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.MapBuilder;

class PageChangeListener implements ViewPager.OnPageChangeListener {
   final MainActivity activity;

   PageChangeListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   // A page was selected: load more data when nearing the end and track the view
   @Override
   public void onPageSelected(int position) {
      // Example: with 10 stored pages, selecting position 8 or later requests more data. The
      // request is repeated on each such selection.
      if(position >= this.activity.articleStore.getPageCount() - 2) {
         this.activity.articleStore.loadMoreData();
      }

      this.activity.updateTitle();
      VivaApp.getTracker().send(MapBuilder.createAppView().build());
   }
}
