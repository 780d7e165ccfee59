/*
 * Handles taps on article rows. It marks the tapped article as opened in the activity's article
 * store, sends a tap event to the analytics tracker under the category name and the 1-based row
 * number, and opens the detail screen for that article by id with a fade transition.
 */
package nl.bririlio.android.viva;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.category.Article;

class ArticleClickListener implements AdapterView.OnItemClickListener {
   final MainActivity activity;

   ArticleClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Rows at or beyond the article count, such as a trailing loader row, are ignored. The
      // article is read from the store, not from the adapter.
      if(position < this.activity.articleStore.getAllArticles().size()) {
         Article article = this.activity.articleStore.getAllArticles().get(position);
         article.setAlreadyOpened(true);
         this.activity.articleStore.updateArticle(article);
         // The event category carries the 1-based row, so a tap on position 0 in "news" is sent as
         // "news/1".
         MapBuilder event = MapBuilder.createEvent(this.activity.getCategoryName() + "/" + (position + 1), "tap", article.title, null);
         VivaApp.getTracker().send(event.build());
         Intent intent = new Intent(this.activity.getApplicationContext(), ArticleDetailActivity.class);
         intent.putExtra("article_id", article.id);
         this.activity.startActivity(intent);
         this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }
   }
}
