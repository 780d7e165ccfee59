/*
 * Processes a downloaded article response on a background thread through the main activity's store
 * and then looks up the article by the given id. On the main thread, it opens the detail screen
 * from the caller activity, but only once, using the activity's initialized flag.
 */
package nl.bririlio.android.viva;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import nl.bririlio.android.viva.category.Article;

class ArticleOpenTask extends AsyncTask<String, Integer, Boolean> {
   Article article;
   String articleId;
   Activity callerActivity;
   final MainActivity mainActivity;

   public ArticleOpenTask(MainActivity mainActivity, String articleId, Activity callerActivity) {
      this.mainActivity = mainActivity;
      this.articleId = articleId;
      this.callerActivity = callerActivity;
   }

   @Override
   protected Boolean doInBackground(String... responses) {
      // Only the first response string is processed.
      String response = responses[0];
      boolean success = this.mainActivity.articleStore.processArticleDownloadSuccess(response);
      if(success) {
         this.article = this.mainActivity.articleStore.getArticleById(this.articleId);
      }

      return success;
   }

   @Override
   protected void onPostExecute(Boolean success) {
      // After launching the detail screen, initialized is set, so later completed tasks do not
      // open it again.
      if(success && !this.mainActivity.initialized) {
         Intent intent = new Intent(this.mainActivity.getApplicationContext(), ArticleDetailActivity.class);
         intent.putExtra("article_id", this.article.id);
         this.callerActivity.startActivity(intent);
         this.mainActivity.initialized = true;
      }

   }
}
