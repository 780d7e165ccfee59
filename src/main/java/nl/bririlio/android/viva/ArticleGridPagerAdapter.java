/*
 * Supplies article-grid page fragments to a view pager from the activity's article store. It keeps
 * the activity's pageFragments lookup in step with the pages it creates, instantiates and
 * destroys. While the store reports that more data is available, it offers one extra trailing page
 * beyond the stored pages.
 */
package nl.bririlio.android.viva;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import nl.bririlio.android.viva.article.ArticleGridFragment;

class ArticleGridPagerAdapter extends FragmentStatePagerAdapter {
   final MainActivity activity;

   public ArticleGridPagerAdapter(MainActivity activity, FragmentManager manager) {
      super(manager);
      this.activity = activity;
   }

   @Override
   public void destroyItem(View container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Drops the entry for this position, so the activity no longer reaches a page the pager has
      // destroyed. Both destroyItem overloads do the same.
      this.activity.pageFragments.remove(position);
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      this.activity.pageFragments.remove(position);
   }

   @Override
   public int getCount() {
      // Example: with 3 stored pages and more data available, the pager shows 4 pages. Once
      // isNoMoreDataAvailable is set, it shows exactly 3.
      int pageCount = this.activity.articleStore.getPageCount();
      int count = pageCount;
      if(!this.activity.articleStore.isNoMoreDataAvailable) {
         count = pageCount + 1;
      }

      return count;
   }

   @Override
   public Fragment getItem(int position) {
      ArticleGridFragment page = this.activity.createPage(position);
      this.activity.pageFragments.put(position, page);
      return page;
   }

   @Override
   public int getItemPosition(Object object) {
      // POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping stale ones.
      return POSITION_NONE;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // The superclass may hand back a fragment restored from saved state without calling getItem,
      // so the page is filled and registered here every time.
      ArticleGridFragment page = (ArticleGridFragment)super.instantiateItem(container, position);
      this.activity.fillPage(page, position);
      this.activity.pageFragments.put(position, page);
      return page;
   }
}
