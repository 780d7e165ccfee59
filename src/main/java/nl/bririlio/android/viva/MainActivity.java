/*
 * Shows the articles of the category chosen in PrefsHelper, as pages of ArticleGridFragment in a
 * pager with a circle indicator on large screens, or as a ListView on the others.
 * ArticleDataController owns the article data: loadArticles asks it to refresh, and replies come
 * back through onNetworkSuccess and onNetworkError keyed by action strings, where the store is
 * updated before refreshViews redraws from it. onResumeFragments decides on each resume whether a
 * new load is due, and fetches a user id when none is stored. The number of extra article loads
 * survives recreation through the saved instance state.
 */
package nl.bririlio.android.viva;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.bririlio.android.viva.article.ArticleGridFragment;
import nl.bririlio.android.viva.article.ArticleGridHost;
import nl.bririlio.android.viva.category.Article;
import nl.bririlio.android.viva.category.ArticleDataController;
import nl.bririlio.android.viva.category.CategoryDataController;
import nl.bririlio.android.viva.common.ActionBarHeader;
import nl.bririlio.android.viva.common.DisplayUtils;
import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;
import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.BaseHttpActivity;
import nl.bririlio.android.viva.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MainActivity extends BaseHttpActivity implements OnClickListener,
        ArticleGridHost, ResultCallback {
    private static String TAG = "MainActivity";

    private CategoryDataController categoryDatabase;

    private ArticleListAdapter listAdapter;
    private ArticleGridPagerAdapter pagerAdapter;
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;

    /**
     * Fragments by pager position; refreshViews refills each one in place instead of recreating
     * it.
     */
    HashMap<Integer, ArticleGridFragment> pageFragments;
    HashMap<String, Bitmap> pageCache;
    private ListView articleList;
    List<Article> articles;
    private ProgressBar loadingIndicator;
    ActionBarHeader actionBar;
    ArticleDataController articleStore;
    RelativeLayout noResultsView;

    private Context appContext;
    private AlertDialog errorDialog;
    private AlertDialog connectivityDialog;

    /**
     * True for large and extra large screens; it decides whether the pager fields or the list
     * fields are set, and the others stay null.
     */
    private boolean isTablet;
    boolean initialized = false;
    /**
     * Makes the first load after creation request everything and lets a logged-in user trigger it
     * regardless of refresh age; cleared only once onResumeFragments starts a load.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content, so this precedes super.onCreate and
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        DisplayUtils.lockPortraitOrientation(this);
        this.initialized = false;
        this.pageCache = new HashMap<String, Bitmap>();
        super.onCreate(savedInstanceState);

        // Small, normal and undefined screen sizes sort below SCREENLAYOUT_SIZE_LARGE and get the
        // phone layout; large and extra large get the pager.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            this.isTablet = false;
            this.setContentView(R.layout.activity_main_phone);
        } else {
            this.isTablet = true;
            this.setContentView(R.layout.activity_main);
        }
        this.noResultsView = (RelativeLayout) findViewById(R.id.search_noresults);
        this.noResultsView.setVisibility(View.GONE);
        
        this.appContext = this.getApplicationContext();
        // Custom dimension 2 records the orientation at creation for the tracker hits that follow.
        VivaApp.getTracker().set(Fields.customDimension(2), getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        
        // Restored so the store's paging count survives recreation; a fresh start uses 0.
        int numLoadedMoreArticleResponses = 0;
        if(savedInstanceState != null) {
            numLoadedMoreArticleResponses = savedInstanceState.getInt("numTimesMoreArticlesLoaded", 0);
        }

        try {
            this.articleStore = new ArticleDataController(this);
            this.articleStore.setNumTimesMoreDataLoaded(numLoadedMoreArticleResponses);
            this.categoryDatabase = new CategoryDataController(this);
        } catch (SQLException e) {
            this.finish();
            return;
        }

        // A null searchKey means the plain category view; a search launch sets it, which also
        // changes onBackPressed.
        this.articleStore.setSearchKey(this.getIntent().getStringExtra("searchKey"));
        this.pageFragments = new HashMap<Integer, ArticleGridFragment>();
        if (this.isTablet) {
            this.pager = (ViewPager) this.findViewById(R.id.pager);
            this.pagerAdapter = new ArticleGridPagerAdapter(this, this.getSupportFragmentManager());
            this.pager.setAdapter(this.pagerAdapter);
        } else {
            this.articleList = (ListView) this.findViewById(R.id.articleList);
            this.loadingIndicator = (ProgressBar) findViewById(R.id.flLoading);
            // The phone list reads the stored articles once here; refreshViews reloads this list
            // on each redraw.
            this.articles = this.articleStore.getAllArticles();
            this.listAdapter = new ArticleListAdapter(this);
            this.articleList.setAdapter(this.listAdapter);
            this.articleList.setOnItemClickListener(new ArticleClickListener(this));
        }

        if (this.isTablet) {
            this.pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
            this.pageIndicator.setViewPager(this.pager);
            this.pageIndicator.setSnap(false);
            this.pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
        }

        this.actionBar = new ActionBarHeader(this, this.getSupportActionBar());
        this.actionBar.logoView.setVisibility(View.GONE);
        this.actionBar.titleView.setVisibility(View.VISIBLE);
        this.actionBar.titleView.setText(getCategoryName());
        this.actionBar.applySearchWord(this.articleStore.getSearchKey(), new SearchListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.pageCache.clear();
        this.pageCache = null;
        // Null when opening the stores failed in onCreate.
        if (this.articleStore != null) this.articleStore.onDestroy();
        if (this.categoryDatabase != null) this.categoryDatabase.onDestroy();
    }

    /**
     * Positions at or past the page count get an empty page, so with 3 pages position 3 gets null;
     * the others get the stored grid page JSON.
     */
    ArticleGridFragment createPage(int position) {
        if (position >= this.articleStore.getPageCount()) {
            return ArticleGridFragment.newInstance(position, null, false);
        }
        return ArticleGridFragment.newInstance(position,
                this.articleStore.getGridPageByPosition(position).jsonString, false);
    }

    /**
     * One dialog is built lazily and reused; each call replaces its title and message, so a second
     * error overwrites the first instead of stacking.
     */
    private void showErrorDialog(String title, String message) {
        if (this.errorDialog == null) {
            this.errorDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok,
                    new DismissClickListener(this)).create();
        }
        this.errorDialog.setTitle(title);
        this.errorDialog.setMessage(message);
        this.errorDialog.show();
    }

    /**
     * Same rule as createPage, applied to a fragment that already exists: past the page count it
     * loads null.
     */
    void fillPage(ArticleGridFragment page, int position) {

        if (position >= this.articleStore.getPageCount()) {
            page.loadPage(null);
        } else {
            page.loadPage(this.articleStore.getGridPageByPosition(position).jsonString);
        }

    }
    
    /**
     * Pushes the category name to the action bar and the screen name to the tracker, and returns
     * that name so callers can send a hit with it.
     */
    final String updateTitle() {

        String title = getCategoryName();
        this.getSupportActionBar().setTitle(title);
        String screenName = getScreenName();
        VivaApp.getTracker().set("&cd", screenName);
        return screenName;
    }

    private void refreshViews() {

        // Tablets notify the pager and indicator of the new page count, then refill every cached
        // fragment from the store; phones reread all articles before notifying the list adapter.
        if (this.isTablet) {
            this.pagerAdapter.notifyDataSetChanged();
            this.pageIndicator.notifyDataSetChanged();
            Iterator<Map.Entry<Integer, ArticleGridFragment>> iter = pageFragments.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, ArticleGridFragment> pageEntry = iter.next();

                int position = pageEntry.getKey();
                ArticleGridFragment page = pageEntry.getValue();
                fillPage(page, position);

            }
            return;
        }

        this.articles = this.articleStore.getAllArticles();
        this.listAdapter.notifyDataSetChanged();
    }

    private void showConnectivityDialog() {
        // Built once and reused; its settings and continue buttons and its cancel are handled by
        // the listener classes passed in.
        if (this.connectivityDialog == null) {
            this.connectivityDialog = new AlertDialog.Builder(this).setTitle(
                    R.string.no_connectivity_dialog_title).setMessage(
                    R.string.no_connectivity_dialog_message_continue).setPositiveButton(
                    R.string.no_connectivity_btn_settings, new MainSettingsClickListener(this))
                    .setNegativeButton(R.string.no_connectivity_btn_continue,
                            new CancelClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this)).create();
        }

        this.connectivityDialog.show();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * An empty stored name stands for no chosen category and shows the fixed default label
     * instead.
     */
    public String getCategoryName() {
        String categoryName = PrefsHelper.getSelectedCategoryName(this.appContext);
        return categoryName.isEmpty() ? "Alles" : categoryName;
    }

    /**
     * Lookups and updates from ArticleGridHost callers go straight to the store.
     */
    @Override
    public Article getArticle(String articleId) {
        return this.articleStore.getArticleById(articleId);
    }

    @Override
    public void updateArticle(Article article) {
        this.articleStore.updateArticle(article);
    }

    @Override
    public void onNetworkError(String referingAction, int httpStatusCode, String errorMsg,
            Intent intent) {
        // Defaults are picked first and then overridden by the server body. Refresh and
        // more-articles failures get the refresh title and let the store handle the error before
        // the redraw; a register failure only gets processRefreshedDataError.
        String errorTitle = "";
        String errorBody = "";

        if (referingAction.equals("ACTION_GET_REFRESH_ARTICLES")
                || referingAction.equals("ACTION_GET_MORE_ARTICLES")) {
            
            errorTitle = this.getString(R.string.connection_error_refresh_articles_dialog_title);

            if (referingAction.equals("ACTION_GET_REFRESH_ARTICLES")) {
                this.articleStore.processRefreshedDataError();
                this.refreshViews();
                // After a failed refresh the tablet returns to the first page and shows the
                // indicator that loadArticles hid.
                if (this.isTablet) {
                    pageIndicator.setCurrentItem(0);
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                this.articleStore.processMoreDataError();
                this.refreshViews();
            }
        } else if (referingAction.equals("ACTION_POST_REGISTER")) {
            this.articleStore.processRefreshedDataError();
        }

        // errorBody is still empty here, so both texts come from the status: 503 selects the
        // timeout texts, any other status the default ones.
        if (TextUtils.isEmpty(errorTitle)) {
            errorTitle = this.getString(httpStatusCode == 503 ? R.string.connection_error_timeout_dialog_title
                    : R.string.connection_error_default_dialog_title);
        }

        if (TextUtils.isEmpty(errorBody)) {
            errorBody = this.getString(httpStatusCode == 503 ? R.string.connection_error_timeout_dialog_message
                    : R.string.connection_error_default_dialog_message);
        }

        // errorMsg is tried as JSON with optional title and message keys; for example a 503 with
        // {"message":"m"} keeps the timeout title and shows m. A body that is not JSON leaves the
        // defaults.
        try {
            JSONObject err = new JSONObject(errorMsg);
            if (!err.isNull("title")) {
                errorTitle = err.getString("title");
            }
            if (!err.isNull("message")) {
                errorBody = err.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.showErrorDialog(errorTitle, errorBody);

    }

    @Override
    public void onNetworkSuccess(String referingAction, String responseData, Intent intent) {
        if (referingAction.equals("ACTION_GET_REFRESH_ARTICLES")
                || referingAction.equals("ACTION_GET_MORE_ARTICLES")) {
            // The loading state is reset for both article actions before the body is processed.
            this.articleStore.resetLoadingState();
            if (referingAction.equals("ACTION_GET_REFRESH_ARTICLES")) {
                try {
                    // A response that can't be parsed or stored shows the error dialog, and the
                    // views below are redrawn from whatever the store holds.
                    if (!this.articleStore.processRefreshedDataSuccess(responseData)) {
                        this.showErrorDialog(this.getString(R.string.connection_error_refresh_articles_dialog_title),
                                this.getString(R.string.connection_error_default_dialog_message));
                    }
                } catch (Exception e) {
                }
                // Undoes what loadArticles hid: the tablet indicator comes back on page one, and
                // the phone list is shown with the spinner gone and scrolled to the top.
                if (this.isTablet) {
                    this.pageIndicator.setCurrentItem(0);
                    this.pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.articleList.setVisibility(View.VISIBLE);
                    this.loadingIndicator.setVisibility(View.GONE);
                    this.articleList.smoothScrollToPosition(0);
                }
                if(this.actionBar.isSearchActive()) {
                    // The no-results view shows while a search finds nothing, and goes when one
                    // finds articles.
                    if(this.articleStore.getAllArticles().size() == 0) {
                        this.noResultsView.setVisibility(View.VISIBLE);
                    } else {
                        this.noResultsView.setVisibility(View.GONE);
                    }
                }
            } else {
                try {
                    if (!this.articleStore.processMoreDataSuccess(responseData)) {
                        this.showErrorDialog(this.getString(R.string.connection_error_refresh_articles_dialog_title),
                                this.getString(R.string.connection_error_default_dialog_message));
                    }
                } catch (Exception e) {
                }
            }
            // Tablets rebuild grid pages from the new articles before refreshViews counts and
            // fills them.
            if (this.isTablet) {
                this.articleStore.updateGridPages();
            }
            this.refreshViews();
        } else if (referingAction.equals("ACTION_GET_ARTICLE")) {
            
            // The article id travels in the request intent; the task handles the response body.
            ArticleOpenTask openTask = new ArticleOpenTask(this, intent.getStringExtra("articleId"), this);
            openTask.execute( responseData);
            
        } else if (referingAction.equals("ACTION_POST_REGISTER")) {
            // The device is registered only once a user id is stored; either way a full load
            // follows, and the return skips the other branches.
            if (PrefsHelper.getUserId(getApplicationContext()) != null) {
                try {
                    ApiClient.registerDevice(this.getApplicationContext());
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
            this.loadArticles(true, true);
            return;
        }
    }

    /**
     * Hides the content behind a loading state, starts the store refresh with allLoaded and
     * redraws at once from what the store already holds; the result arrives later in
     * onNetworkSuccess or onNetworkError.
     */
    public void loadArticles(boolean allLoaded, boolean resetPaging) {
        if (this.isTablet) {
            this.pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            this.articleList.setVisibility(View.GONE);
            this.loadingIndicator.setVisibility(View.VISIBLE);
        }
        articleStore.refreshData(allLoaded);
        this.refreshViews();
    }

    @Override
    public void onNoConnection() {
        this.showConnectivityDialog();
    }

    /**
     * Reports no status bar offset to ArticleGridHost callers.
     */
    @Override
    public int getStatusBarHeight() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are dismissed on pause so none stays attached to a window the activity may
        // lose.
        if (this.connectivityDialog != null && this.connectivityDialog.isShowing()) {
            this.connectivityDialog.dismiss();
        }

        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            this.errorDialog.dismiss();
        }
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        VivaApp.getTracker().send(MapBuilder.createAppView().build());       
        
        // The animation view is hidden on every resume.
        ImageView ivAnimation = (ImageView) this.findViewById(R.id.ivAnimation);
        ivAnimation.setVisibility(View.GONE);
               
    }


    @Override
    public void onResumeFragments() {
        // Runs after the fragments resume, so the stores resume here before any redraw. While a
        // refresh is in flight it only redraws; otherwise it redraws when updateGridPages reports
        // a change.
        super.onResumeFragments();
        this.categoryDatabase.onResume();
        this.articleStore.onResume();
        
        if (this.articleStore.isRefreshingData) {
            refreshViews();
        } else {
            if (this.articleStore.updateGridPages()) {
                refreshViews();
            }
            
            // A load starts for a logged-in user on the first resume, when no refresh time is
            // stored, or when the last refresh is at least 2 hours old. Logged out with a refresh
            // 1 hour ago nothing loads; 3 hours ago gives loadArticles(true, true) on the first
            // resume and loadArticles(false, true) on later ones.
            if ((PrefsHelper.isLoggedIn(appContext) && firstResume) || !PrefsHelper.hasArticleRefreshTime(appContext) || PrefsHelper.getArticleRefreshAgeHours(appContext) >= 2) {
                if(this.firstResume) {
                    this.loadArticles(true, true);
                } else {
                    this.loadArticles(false, true);
                }
                this.firstResume = false;
            }           
        }
        // Without a stored user id one is requested on every fragment resume; request errors are
        // ignored.
        if (PrefsHelper.getUserId(getApplicationContext()) == null) {
            try {
                ApiClient.fetchUserId(this.getApplicationContext());
            } catch (ApiException e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getScreenName() {
        String screenName = getCategoryName();
        // Tablets add the 1-based pager page, so category X on pager item 1 becomes X/pagina2.
        if (this.isTablet) {
            screenName += "/pagina" + (this.pager.getCurrentItem() + 1);
        }
        return screenName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the count that onCreate reads back under the same key.
        outState.putInt("numTimesMoreArticlesLoaded", this.articleStore.getNumTimesMoreDataLoaded());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A screen started with a searchKey always leaves on back; otherwise an open search is
        // closed first.
        if (this.getIntent().getStringExtra("searchKey") == null) {

            if (this.actionBar.isSearchActive()) {
                this.actionBar.closeSearch();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
