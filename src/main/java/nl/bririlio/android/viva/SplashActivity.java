package nl.bririlio.android.viva;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;

import java.net.HttpURLConnection;
import java.sql.SQLException;

import nl.bririlio.android.viva.category.ArticleDataController;
import nl.bririlio.android.viva.category.CategoryDataController;
import nl.bririlio.android.viva.common.DisplayUtils;
import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;
import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.HttpActivity;
import nl.bririlio.android.viva.http.ResultCallback;

/**
 * Class represents the Splash screen of the application.
 * 
 * It registers the app when the activity is first created, refreshes the
 * category data and opens the category selector once the data is loaded and
 * a delay of one second has elapsed. When there is no connection, a dialog
 * with connectivity options is shown.
 */
@SuppressWarnings("deprecation")
public class SplashActivity extends HttpActivity implements ResultCallback {
    /**
     * Both flags are set from SplashDelayTask.onPostExecute on the main thread. proceed() sets
     * startPending while the delay is still running, and the delay task then opens the category
     * selector.
     */
    boolean delayElapsed = false;
    boolean startPending = false;

    private CategoryDataController categoryRepository;
    private ArticleDataController pageStore;
    private AlertDialog connectivityDialog;
    private SplashDelayTask delayTask;
    /**
     * Restored from the "isCategoriesLoaded" state key, so a recreated activity does not refresh
     * the categories again.
     */
    private boolean categoriesLoaded = false;

    /**
     * Refreshes the categories if they are not loaded yet. Opens the category
     * selector if the splash delay has already elapsed, otherwise marks the
     * start as pending.
     */
    private void proceed() {
        // The refresh is skipped once a refreshed category response has been processed
        // successfully.
        if (!categoriesLoaded) {
            categoryRepository.refreshData();
        }

        if (!delayElapsed) {
            startPending = true;
        } else {
            openCategories(true);
        }
    }

    /**
     * Start a new activity instance and finish this.
     *
     * @param clearRefresh Whether reset article refresh date info or not.
     */
    final void openCategories(boolean clearRefresh) {
        // The normal start passes true. The offline "continue" button passes false so the stored
        // refresh time is kept.
        if (clearRefresh) {
            PrefsHelper.clearArticleRefreshTime(this.getApplicationContext());
        }
        startActivity(new Intent(this.getApplicationContext(),
                CategorySelectorActivity.class));
        // Finishing removes the splash screen, so Back from the category selector does not return
        // here.
        this.finish();
    }

    /**
     * Create the connectivity dialog lazily if not created yet. Invokes its
     * show() method without additional checks.
     */
    private void showConnectivityDialog() {
        // The dialog is built once and then reused. Its message and negative button are chosen
        // from the page count at first creation and are not re-evaluated.
        if (connectivityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_connectivity_dialog_title)
                    .setPositiveButton(R.string.no_connectivity_btn_settings,
                            new SettingsClickListener(this))
                    .setCancelable(false);

            // With stored pages the user may continue offline. With none, the only choices are
            // settings or exit.
            if (pageStore.getPageCount() > 0) {
                builder.setMessage(
                        R.string.no_connectivity_dialog_message_continue);

                builder.setNegativeButton(
                        R.string.no_connectivity_btn_continue,
                        new ContinueClickListener(this));
            } else {
                builder.setMessage(
                        R.string.no_connectivity_dialog_message_cancel);
                builder.setNegativeButton(R.string.no_connectivity_btn_cancel,
                        new ExitClickListener(this));
            }
            connectivityDialog = builder.create();
        }
        connectivityDialog.show();
    }

    @Override
    public void onHttpError(String action, int statusCode, String response,
            Intent data) {
        Log.e(this.getClass().getSimpleName(), "Http Error: " + action + " "
                + statusCode + " " + response);

        // A 403 logs the client out. A failing logout is ignored so this callback does not throw.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            try {
                ApiClient.logout(getApplicationContext());
            } catch (ApiException e) {
                // Ignored
            }
        }
    }

    @Override
    public void onHttpSuccess(String action, String response, Intent data) {
        // These action names must match the ones used when the requests are sent.
        if (action.equals("ACTION_GET_REFRESH_CATEGORIES")) {
            if (categoryRepository.processRefreshedDataSuccess(response)) {
                categoriesLoaded = true;
                proceed();
            } else {
                // Treat a response that could not be processed as a server error
                onHttpError(action, HttpURLConnection.HTTP_INTERNAL_ERROR,
                        response, data);
            }
        } else if (action.equals("ACTION_POST_REGISTER")) {
            // After registration, start refresh requests.
            categoryRepository.refreshData();
        }
    }

    @Override
    public void onNoConnection() {
        // A request that could not be sent shows the connectivity dialog.
        showConnectivityDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayUtils.lockPortraitOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The second argument is "landscape" or "portrait", from the configuration at creation
        // time.
        VivaApp.getTracker().set(
                Fields.customDimension(2),
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                        : "portrait");
        // If a controller cannot be opened, the activity finishes. pageStore then stays null,
        // which onResume and onDestroy check.
        try {
            categoryRepository = new CategoryDataController(this);
            pageStore = new ArticleDataController(this);
        } catch (SQLException e) {
            finish();
        }

        // Only a fresh start registers with the API. A restored instance keeps its loaded flag.
        if (savedInstanceState != null) {
            categoriesLoaded = savedInstanceState
                    .getBoolean("isCategoriesLoaded", false);
        } else {
            // Register to the API server only when no state is restored
            ApiClient.register(this.getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageStore is created after categoryRepository, so a non-null pageStore means both exist.
        if (pageStore != null) {
            pageStore.onDestroy();
            categoryRepository.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always sets delayTask before any pause. Cancelling stops a pending delay from
        // opening categories while paused.
        delayTask.cancel(true);
        // Dismissed on pause. The same instance is reused when shown again.
        if ((connectivityDialog != null) && connectivityDialog.isShowing()) {
            connectivityDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.initCrashReporting(this);
        // The stored suggestion show count grows by one on every resume.
        PrefsHelper.saveSuggestionShowCount(this.getApplicationContext(),
                PrefsHelper.getSuggestionShowCount(this.getApplicationContext()) + 1);

        if (pageStore != null) {
            categoryRepository.onResume();
            pageStore.onResume();
        }

        // Each resume runs proceed() and then starts a fresh one-second delay.
        proceed();
        delayTask = new SplashDelayTask(this);
        delayTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The key must match the one read in onCreate.
        bundle.putBoolean("isCategoriesLoaded", categoriesLoaded);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
