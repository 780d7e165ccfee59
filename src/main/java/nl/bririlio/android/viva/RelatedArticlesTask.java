/*
 * Fetches one page of related articles over HTTP and hands the response to a new
 * ArticleDetailTask, then follows the server's next link for further pages. The constructor starts
 * the task on the serial executor, so creating an instance is enough to run it. fetchRelated
 * builds the first-page url from the user id and article id, or uses the given next url.
 * onRelatedFetched stores each chained task in activity.relatedTask.
 */
package nl.bririlio.android.viva;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

import java.net.HttpURLConnection;

import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;

@SuppressWarnings("deprecation")
class RelatedArticlesTask extends AsyncTask<Void, Void, String> {
    final ArticleDetailActivity activity;

    public RelatedArticlesTask(ArticleDetailActivity activity, String articleId,
                               String nextUrl, int page) {
        this.activity = activity;
        this.articleId = articleId;
        this.nextUrl = nextUrl;
        this.page = page;
        // SERIAL_EXECUTOR runs chained page requests one after another. Execution is queued only
        // after all fields have been assigned.
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

    private String articleId;
    private String nextUrl;
    /**
     * Field initializers run before the constructor body, so this 0 never overwrites the page
     * passed in.
     */
    private int page = 0;

    protected String fetchRelated(Void... params) {
        String url;
        // Only the first request builds its url from the base url, user id and article id. Chained
        // requests reuse the server's next link unchanged.
        if (nextUrl == null) {
            String baseUrl = ApiClient.getBaseUrl(activity);
            url = baseUrl + "/users/" + PrefsHelper.getUserId(activity)
                    + "/articles/" + articleId
                    + "/related";
            if (activity.isTablet) {
                // Get 15 items for tablet
                url += "?offset=1&size=15";
            } else {
                // Get 5 items for phones
                url += "?offset=1&size=5";
            }
        } else {
            url = nextUrl;
        }

        HttpRequest request = HttpRequest
                .get(url).acceptJson();
        // Any status other than 200, or a failure while reading the body, yields null.
        if (request.code() == HttpURLConnection.HTTP_OK) {
            try {
                return request.body();
            } catch (Exception e) {
                // Do nothing
            }
        }

        return null;
    }

    protected void onRelatedFetched(String result) {
        // The result is passed on even when null. ArticleDetailTask then skips processing and
        // reports false.
        new ArticleDetailTask(activity, articleId).execute(result);
        try {
            // A null or unparsable result throws here and is caught, which ends the chain.
            JSONObject root = new JSONObject(result);
            // A missing next field, or one that is JSON null, stops further requests.
            if (!root.isNull("next")) {
                String nextLink = root.getString("next");
                // Each chained request gets page + 1 and chaining stops once page reaches 3.
                // Starting from page 0, that is at most four requests. activity.relatedTask always
                // holds the latest one.
                if ((page < 3) && (nextLink != null)) {
                    // Fetch the next page of related articles
                    activity.relatedTask = new RelatedArticlesTask(activity,
                            articleId, nextLink, ++page);
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchRelated(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onRelatedFetched(result);
    }
}
