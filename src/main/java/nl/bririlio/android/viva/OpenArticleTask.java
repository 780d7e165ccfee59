/*
 * Stores a downloaded article response in the background, then opens ArticleDetailActivity for
 * articleId. doInBackground passes params[0] to the activity's article store. On success it loads
 * the article into a field, which onPostExecute reads on the UI thread. The activity's
 * articleHandled flag lets only the first successful task start a detail screen.
 */
package nl.bririlio.android.viva;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import nl.bririlio.android.viva.category.Article;

@SuppressWarnings("deprecation")
class OpenArticleTask extends AsyncTask<String, Void, Boolean> {

    final CategorySelectorActivity activity;
    String articleId;
    Activity context;
    Article article;

    public OpenArticleTask(CategorySelectorActivity activity, String articleId,
                           Activity context) {
        this.activity = activity;
        this.articleId = articleId;
        this.context = context;
    }

    protected Boolean loadArticle(String... params) {
        String response = params[0];
        boolean success = activity.articleStore.processArticleDownloadSuccess(response);
        if (success) {
            article = activity.articleStore.getArticleById(articleId);
        }
        return success;
    }

    protected void onArticleDownloaded(Boolean result) {
        if (result) {
            // articleHandled is set right after starting the screen, so any later successful task
            // finds it true and does nothing.
            if (!activity.articleHandled) {
                Intent intent = new Intent(activity
                        .getApplicationContext(), ArticleDetailActivity.class);
                intent.putExtra("article_id", article.id);
                // The intent is built with the application context but started from context, the
                // activity passed in.
                context.startActivity(intent);
                activity.articleHandled = true;
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadArticle(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onArticleDownloaded(result);
    }
}
