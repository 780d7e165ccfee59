/*
 * Ties article requests sent through ApiClient to the local ORMLite tables of articles and grid
 * pages. refreshData, loadMoreData and loadMoreDetailsOfArticleWithId start a request and set a
 * busy flag. The response later arrives at the matching process...Success or process...Error
 * method, which writes the data inside transactions and clears that flag. The public flags stop a
 * second request of the same kind while one is pending, and onResume rebuilds them from
 * ApiClient's pending state. mGridPages holds the pages in memory. The given context must also
 * implement ResultCallback for the no-connection paths, and onDestroy releases the database
 * helper.
 */
package nl.bririlio.android.viva.category;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.android.viva.VivaApp;
import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;
import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDataController {
    private static String TAG = "ArticleDataController";
    /**
     * Limit on load-more rounds since the last refresh; setNumTimesMoreDataLoaded sets
     * isNoMoreDataAvailable once the count reaches it.
     */
    private static int MAX_TIMES_MORE_DATA_LOADED = 3;

    /**
     * Fetched lazily through getHelper and handed back in onDestroy.
     */
    private VivaDatabaseHelper databaseHelper = null;
    Dao articleDao;
    Dao gridPageDao;
    private String searchKey;
    private int mNumTimesMoreDataLoaded = 0;

    public boolean isRefreshingData;
    public boolean isLoadingMoreData;
    public boolean isLoadingDetails;
    public boolean isNoMoreDataAvailable;
    /**
     * Link to the next result page, taken from the last response's "next"; loadMoreData sends
     * nothing while it is null.
     */
    public String nextUrl;

    Context mActivity;
    /**
     * In-memory copy of the gridpages table; getGridPageByPosition indexes this list directly.
     */
    private List<GridPage> mGridPages;

    /**
     * Loads the cached pages right away; a failure to get a DAO or run the query propagates as
     * SQLException.
     */
    public ArticleDataController(Context activity) throws SQLException {
        mActivity = activity;
        articleDao = getHelper().getArticleDao();
        gridPageDao = getHelper().getGridPageDao();
        mGridPages = gridPageDao.queryForAll();

        isRefreshingData = false;
        isLoadingMoreData = false;
        isLoadingDetails = false;
        isNoMoreDataAvailable = false;
    }

    private VivaDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mActivity, VivaDatabaseHelper.class);
        }
        return  databaseHelper;
    }

    public void clearGridPages() {
        mGridPages.clear();
    }

    /**
     * Gives an empty list, never null, when the query fails.
     */
    public List<Article> getAllArticles() {
        List result = null;
        try {
            result = articleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<Article>();
        }
        return result;
    }

    /**
     * Looks the row up by primary key through a probe object that carries only the id. The result
     * is null when nothing matches or the query fails.
     */
    public Article getArticleById(String id) {
        Article searchArticle = new Article();
        searchArticle.id = id;
        try {
            return (Article) articleDao.queryForSameId(searchArticle);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives 0 on a database error, the same as for an empty table.
     */
    public int getArticleCount() {
        int result = 0;
        try {
            result = (int) articleDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An index outside 0..getPageCount()-1 throws IndexOutOfBoundsException.
     */
    public GridPage getGridPageByPosition(int position) {
        return mGridPages.get(position);
    }

    public List<GridPage> getGridPages() {
        return mGridPages;
    }

    public int getNumTimesMoreDataLoaded() {
        return mNumTimesMoreDataLoaded;
    }

    public int getPageCount() {
        return mGridPages.size();
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Any non-null key counts as search mode, including "".
     */
    public boolean isInSearchMode() {
        return (searchKey != null);
    }

    public void loadMoreData() {
        // No load-more runs during a refresh, during another load-more, or after paging has ended.
        if (isLoadingMoreData || isNoMoreDataAvailable || isRefreshingData) {
            return;
        }

        isLoadingMoreData = true;
        try {
            if (nextUrl != null) {
                ApiClient.fetchMoreArticles(mActivity.getApplicationContext(), nextUrl);
            }
        } catch (ApiException e) {
            isLoadingMoreData = false;
        }
    }

    /**
     * On a start failure the context is told through ResultCallback.onNoConnection and the flag is
     * cleared.
     */
    public void loadMoreDetailsOfArticleWithId(String id) {
        if (isLoadingDetails) {
            return;
        }
        try {
            isLoadingDetails = true;
            ApiClient.loadArticleDetails(mActivity.getApplicationContext(), id);
        } catch (ApiException e) {
            ((ResultCallback) mActivity).onNoConnection();
            isLoadingDetails = false;
        }
    }

    public void onDestroy() {
        // Releases only a helper that this instance obtained, and at most once.
        if (databaseHelper !=  null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * The flags are rebuilt from ApiClient's record of pending requests, so a request started
     * before the activity was recreated still blocks a duplicate. A pending refresh also empties
     * the page list, as refreshData does when it starts.
     */
    public void onResume() {
        isRefreshingData = ApiClient.isRequestPending(mActivity.getApplicationContext(), "ACTION_GET_REFRESH_ARTICLES");
        if (isRefreshingData) {
            clearGridPages();
        }
        isLoadingMoreData = ApiClient.isRequestPending(mActivity.getApplicationContext(), "ACTION_GET_MORE_ARTICLES");
        isLoadingDetails = ApiClient.isRequestPending(mActivity.getApplicationContext(), "ACTION_GET_ARTICLE_DETAILS");
    }

    public void processArticleDetailsError() {
        isLoadingDetails = false;
    }

    /**
     * Saves the "results" items as related articles, together with the updated parent, in one
     * transaction. It returns false on a JSON or SQL failure. isLoadingDetails is cleared on every
     * path.
     */
    public boolean processArticleDetailsSuccess(final Article theArticle, String strResponse) {
        try {
            JSONObject responseObject = new JSONObject(strResponse);
            final JSONArray jsonItems = responseObject.getJSONArray("results");
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new ArticleDetailsSaveTask(this, theArticle, jsonItems));
        } catch (JSONException e) {
            e.printStackTrace();
            isLoadingDetails = false;
            return false;

        } catch (SQLException e) {
            e.printStackTrace();
            isLoadingDetails = false;
            return false;
        }

        isLoadingDetails = false;
        return true;
    }

    /**
     * The whole response is one article. ORMLite wraps a parse error thrown inside the task as
     * SQLException, so it ends up in this catch.
     */
    public boolean processArticleDownloadSuccess(String strResponse) {
        try {
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new ArticleDownloadSaveTask(this, strResponse));
        } catch (SQLException e) {
            e.printStackTrace();
            isLoadingDetails = false;
            return false;
        }
        isLoadingDetails = false;
        return true;
    }

    public void processMoreDataError() {
        isLoadingMoreData = false;
    }

    public boolean processMoreDataSuccess(String strResponse) {
        try {
            JSONObject responseObject = new JSONObject(strResponse);
            JSONObject layout = responseObject.getJSONObject("layout");

            // New pages go after the cached ones: with 4 pages in memory, the incoming pages get
            // positions 4, 5 and so on.
            final int length = mGridPages.size();
            final JSONArray jsonPages = layout.getJSONArray("pages");
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new MoreGridPagesSaveTask(this, jsonPages, length));

            final JSONArray jsonItems = responseObject.getJSONArray("results");
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new MoreArticlesSaveTask(this, jsonItems));

            // Counts this round; the third success since a refresh ends paging through the setter.
            setNumTimesMoreDataLoaded(getNumTimesMoreDataLoaded() + 1);

            // A missing or null "next" ends paging; otherwise its value becomes the URL for the
            // next loadMoreData.
            if (!responseObject.has("next") || responseObject.isNull("next")) {
                isNoMoreDataAvailable = true;
            } else if (responseObject.has("next")) {
                nextUrl = responseObject.getString("next");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isLoadingMoreData = false;
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            isLoadingMoreData = false;
            return false;
        }

        isLoadingMoreData = false;
        return true;
    }

    public void processRefreshedDataError() {
        try {
          // refreshData emptied the list, so the pages are reloaded from the table to show the
          // stored layout again.
          mGridPages = gridPageDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        isRefreshingData = false;
    }

    public boolean processRefreshedDataSuccess(String strResponse) {
        try {
            JSONObject responseObject = new JSONObject(strResponse);

            // Every stored page, and below every stored article, is deleted on its own before the
            // transaction that writes the new set.
            gridPageDao.delete(gridPageDao.queryForAll());
            final JSONArray jsonPages = responseObject.getJSONObject("layout").getJSONArray("pages");
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new RefreshedGridPagesSaveTask(this, jsonPages));

            articleDao.delete(articleDao.queryForAll());
            final JSONArray jsonItems = responseObject.getJSONArray("results");
            TransactionManager.callInTransaction(articleDao.getConnectionSource(), new RefreshedArticlesSaveTask(this, jsonItems));

            // Resets the round count so that three more load-more rounds are allowed after this
            // refresh.
            setNumTimesMoreDataLoaded(0);

            if (!responseObject.has("next") || responseObject.isNull("next")) {
                isNoMoreDataAvailable = true;
            } else if (responseObject.has("next")) {
                nextUrl = responseObject.getString("next");
            }

            final Context context = mActivity.getApplicationContext();
            // The image loader is re-initialised when no cache time is recorded or the recorded
            // one is at least 72 hours old, and then the time is saved. The refresh time is saved
            // on every successful refresh.
            if (!PrefsHelper.hasImageCacheTime(context) || PrefsHelper.getImageCacheAgeHours(context) >= 72) {
                ((VivaApp) mActivity.getApplicationContext()).initImageLoader();
                PrefsHelper.saveImageCacheTime(context);
            }
            PrefsHelper.saveArticleRefreshTime(context);
        } catch (JSONException e) {
            e.printStackTrace();
            isRefreshingData = false;
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            isRefreshingData = false;
            return false;
        }

        isRefreshingData = false;
        return true;
    }

    public void refreshData(boolean forceRefresh) {
        // forceRefresh starts a new request even while one is pending; otherwise a pending refresh
        // makes this a no-op.
        if (!forceRefresh && isRefreshingData) {
            return;
        }

        // All flags and the page list are reset before the request, so the UI is empty until the
        // new pages arrive or processRefreshedDataError reloads them.
        isRefreshingData = true;
        isNoMoreDataAvailable = false;
        isLoadingMoreData = false;
        isLoadingDetails = false;
        mGridPages.clear();

        try {
            ApiClient.refreshArticles(mActivity.getApplicationContext(), searchKey, null);
        } catch (ApiException e) {
            ((ResultCallback) mActivity).onNoConnection();
            isRefreshingData = false;
        }
    }

    /**
     * Clears only the refresh and load-more flags; isLoadingDetails and isNoMoreDataAvailable keep
     * their values.
     */
    public void resetLoadingState() {
        isRefreshingData = false;
        isLoadingMoreData = false;
    }

    public void setNumTimesMoreDataLoaded(int numTimesMoreDataLoaded) {
        mNumTimesMoreDataLoaded = numTimesMoreDataLoaded;
        if (mNumTimesMoreDataLoaded >= MAX_TIMES_MORE_DATA_LOADED) {
            isNoMoreDataAvailable = true;
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void updateArticle(Article article) {
        try {
            articleDao.createOrUpdate(article);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean updateGridPages() {
        try {
            // The table is re-read only when its row count differs from the list size, so a reload
            // that keeps the same count goes unnoticed; it returns true only when a reload
            // happened.
            if (gridPageDao.countOf() != mGridPages.size()) {
                mGridPages = gridPageDao.queryForAll();
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
