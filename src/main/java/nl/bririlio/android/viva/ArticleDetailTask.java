/*
 * Applies a fetched article-details response in the background, then pushes the refreshed article
 * into every open detail page that shows that article. doInBackground passes params[0], the raw
 * response, to loadArticleInBackground, which stores the result in the article field.
 * onPostExecute then reads that field on the UI thread through onArticleLoaded. Both steps read
 * the activity's dataController and pageFragments.
 */
package nl.bririlio.android.viva;

import android.os.AsyncTask;

import java.util.Map;

import nl.bririlio.android.viva.article.ArticleDetailFragment;
import nl.bririlio.android.viva.category.Article;

@SuppressWarnings("deprecation")
class ArticleDetailTask extends AsyncTask<String, Void, Boolean> {

    final ArticleDetailActivity activity;
    String articleId;
    Article article;

    public ArticleDetailTask(ArticleDetailActivity activity, String articleId) {
        this.activity = activity;
        this.articleId = articleId;
    }

    protected Boolean loadArticleInBackground(String... params) {
        String response = params[0];
        boolean success = false;
        // The article is looked up before processing because processArticleDetailsSuccess takes
        // the current record. A null response skips processing, and the task then reports false.
        article = activity.dataController.getArticleById(articleId);
        if (response != null) {
            success = activity.dataController
                    .processArticleDetailsSuccess(article, response);
        }

        if (success) {
            // The article is read again after a successful update, so the field holds the stored
            // version rather than the copy read before processing.
            article = activity.dataController.getArticleById(articleId);
        }
        return success;
    }

    protected void onArticleLoaded(Boolean result) {
        if (result) {
            for (Map.Entry<Integer, ArticleDetailFragment> entry : activity.pageFragments
                    .entrySet()) {
                ArticleDetailFragment fragment = entry.getValue();
                // Only fragments whose article id matches receive the new data. Each gets
                // setArticle with true and has related content hidden.
                if (fragment.getArticleId().equals(articleId)) {
                    fragment.setArticle(article, true);
                    fragment.showRelated(false);
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadArticleInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onArticleLoaded(result);
    }
}
