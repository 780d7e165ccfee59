package nl.bririlio.android.viva;

import android.support.v4.view.bu;

import com.google.a.a.a.aq;

class PageChangeListener implements bu {
   final MainActivity activity;

   PageChangeListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void b(int state) {
   }

   @Override
   public void a(int position, float positionOffset, int positionOffsetPixels) {
   }

   // A page was selected: load more data when nearing the end and track the view
   @Override
   public void a(int position) {
      // Loading starts on the last two pages. With 10 pages, selecting page 8 or 9 (0-based) or
      // the extra loader page triggers it.
      if(position >= this.activity.articleStore.getPageCount() - 2) {
         this.activity.articleStore.loadMoreData();
      }

      this.activity.updateTitle();
      VivaApp.getTracker().a(aq.b().a());
   }
}
