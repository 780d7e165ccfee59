/*
 * Fragment that shows one page of the article grid, built from a page JSON string kept in its
 * arguments. onCreate parses that string or takes the ad path, and onActivityCreated binds the
 * activity as ArticleGridHost and draws the grid. populateGrid does nothing until onCreateView has
 * made rootView, so its calls from onCreate only set state. Each cell is weighted by its width,
 * filled from the host's Article, and given image loads and an ArticleClickListener. Bitmaps go
 * into bitmapCache, which onDestroy recycles and sets to null, and the load listeners check for
 * that null.
 */
package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.VivaApp;
import nl.bririlio.android.viva.category.Article;
import nl.bririlio.android.viva.category.GridPage;
import nl.bririlio.android.viva.common.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleGridFragment extends Fragment {

    /**
     * Set once in onActivityCreated from the activity; cell data, the status bar height and
     * article saves all go through it.
     */
    ArticleGridHost host;
    ViewGroup rootView;
    /**
     * Page index from the arguments, passed on to the detail screen when a cell is opened.
     */
    int gridPosition;
    LayoutInflater inflater;
    /**
     * Keyed by image URL, so a second load of the same URL replaces the earlier entry. It is null
     * after onDestroy.
     */
    HashMap<String, Bitmap> bitmapCache;

    /**
     * Shared by all click listeners of this page, so only one cell transition runs at a time.
     */
    boolean clickLocked = false;
    private JSONObject pageJson;
    /**
     * True when there is no page string, in which case populateGrid shows the loading view instead
     * of a grid.
     */
    private boolean noPage;
    /**
     * While true, populateGrid leaves the grid as it is; loadPage resets it to false.
     */
    private boolean adShown = false;


    /**
     * onCreate reads these arguments, and loadPage writes back into the same Bundle, so it must
     * exist.
     */
    public static ArticleGridFragment newInstance(int position, String pageJsonString, boolean showAd) {
        ArticleGridFragment fragment = new ArticleGridFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("pageString", pageJsonString);
        args.putBoolean("showFullscreenAd", showAd);
        fragment.setArguments(args);
        return fragment;
    }

    public void showAd() {
        adShown = true;
        populateGrid();
    }

    /**
     * Stores the string in the arguments, parses it and redraws. A null string shows the loading
     * view. On bad JSON the error is only printed, and pageJson keeps its previous value.
     */
    public void loadPage(String pageJsonString) {
        Bundle args = getArguments();
        args.putString("pageString", pageJsonString);
        if(pageJsonString!=null) {

            noPage = false;
            try {
                pageJson = new JSONObject(pageJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            noPage = true;
            pageJson = null;
        }
        adShown = false;
        populateGrid();
    }

    public void populateGrid() {

        if (rootView != null) {

            ViewGroup flAdView = (ViewGroup) rootView.findViewById(R.id.flAdView);
            flAdView.setVisibility(View.GONE);

            // The top padding keeps the grid below the status bar, and it is set only while it is
            // still zero.
            if (rootView.getPaddingTop() == 0) {
                rootView.setPadding(0, host.getStatusBarHeight(), 0, 0);
            }


            // noPage is checked before adShown, and the grid is rebuilt only when a page exists
            // and no ad is shown.
            if (noPage) {
                rootView.findViewById(R.id.flLoading).setVisibility(View.VISIBLE);
            } else if (!adShown) {

                rootView.findViewById(R.id.flLoading).setVisibility(View.GONE);


                try {
                    // Rows for the current orientation; each row is an array of cells, and each
                    // cell has a width and an external_id.
                    JSONArray rows = GridPage.getArticleRowsForCurrentOrientationWithPageString(getActivity(), pageJson.toString());

                    LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.llArticleGrid);

                    // Old rows are removed first, so repeated calls, such as from loadPage, don't
                    // stack grids.
                    rootLayout.removeAllViews();

                    if (gridPosition < 3) {

                        for (int r = 0; r < rows.length(); r++) {


                            JSONArray articlesOfRow = rows.getJSONArray(r);

                            int fullWidth = 0;
                            for (int i = 0; i < articlesOfRow.length(); i++) {
                                JSONObject articleCell = articlesOfRow.getJSONObject(i);
                                if (articleCell.getInt("width") > fullWidth) {
                                    fullWidth = articleCell.getInt("width");
                                }
                            }


                            if ((gridPosition == 0 && r == 0) || (gridPosition == 0 && r == 1) || (gridPosition == 1 && r == 1) || (gridPosition == 2 && r == 0) || (gridPosition == 2 && r == 1) || (gridPosition != 1)) {

                            }
                        }
                    }

                    for (int r = 0; r < rows.length(); r++) {

                        LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.article_grid_row, rootLayout, false);

                        JSONArray articlesOfRow = rows.getJSONArray(r);

                        for (int c = 0; c < articlesOfRow.length(); c++) {
                            JSONObject articleCell = articlesOfRow.getJSONObject(c);

                            ViewGroup articleView = (ViewGroup) inflater.inflate(R.layout.article_grid_item, rowView, false);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) articleView.getLayoutParams();
                            // The cell width becomes its layout weight in the row, so cells of
                            // width 2 and 1 take two thirds and one third of the row.
                            layoutParams.weight = articleCell.getInt("width");
                            articleView.setLayoutParams(layoutParams);

                            // fill cell with data
                            Article article = host.getArticle(articleCell.getString("external_id"));

                            if (article != null) {

                                if (article.categories != null) {
                                    ((TextView) articleView.findViewById(R.id.tvCategory)).setText(Html.fromHtml(article.categories));
                                } else {
                                    articleView.findViewById(R.id.tvCategory).setVisibility(View.GONE);
                                    articleView.findViewById(R.id.tvMiddleDot).setVisibility(View.GONE);
                                }
                                ((TextView) articleView.findViewById(R.id.tvTitle)).setText(Html.fromHtml(article.title));
                                ((TextView) articleView.findViewById(R.id.tvAuthor)).setText(article.authors);

                                // Opened articles are drawn at half opacity. ArticleClickListener
                                // marks an article opened and saves it through the host before the
                                // next fill.
                                if (article.getAlreadyOpened()) {
                                    articleView.findViewById(R.id.tvTitle).setAlpha(0.5f);
                                    articleView.findViewById(R.id.tvAuthor).setAlpha(0.5f);
                                    articleView.findViewById(R.id.tvMiddleDot).setAlpha(0.5f);
                                    articleView.findViewById(R.id.tvTime).setAlpha(0.5f);
                                }

                                ImageLoader imageLoader = ((VivaApp) getActivity().getApplication()).getImageLoader();

                                // Avatars
                                ImageView ivAvatar = (ImageView) articleView.findViewById(R.id.ivAvatar);
                                if (article.avatars != null) {
                                    // An image already in the loader's disc cache is decoded now
                                    // with a 100 by 100 target and kept in bitmapCache. Otherwise
                                    // the loader fetches it, and AvatarLoadListener stores the
                                    // result.
                                    File imageFile = imageLoader.getDiscCache().get(article.avatars);
                                    if (imageFile.exists()) {
                                        bitmapCache.put(article.avatars, DisplayUtils.decodeSampledBitmap(getActivity().getApplicationContext(), imageFile, 100, 100));
                                        ivAvatar.setImageBitmap(bitmapCache.get(article.avatars));
                                    } else {
                                        imageLoader.displayImage(article.avatars, ivAvatar, null, new AvatarLoadListener(this));
                                    }
                                    ivAvatar.setVisibility(View.VISIBLE);
                                    articleView.findViewById(R.id.ivAvatarOverlay).setVisibility(View.VISIBLE);
                                } else {
                                    ivAvatar.setVisibility(View.GONE);
                                    articleView.findViewById(R.id.ivAvatarOverlay).setVisibility(View.GONE);
                                }

                                ((TextView) articleView.findViewById(R.id.tvTime)).setText(article.getDateString());

                                // Background image

                                if (article.featuredImageUrl != null) {
                                    File imageFile = imageLoader.getDiscCache().get(article.featuredImageUrl);
                                    if (imageFile.exists()) {
                                        int screenSize[] = DisplayUtils.getScreenSize(getActivity().getApplicationContext());
                                        // Backgrounds are decoded with each of the two screen
                                        // dimensions divided by three; for example, 1080 and 1920
                                        // give 360 and 640.
                                        bitmapCache.put(article.featuredImageUrl, DisplayUtils.decodeSampledBitmap(getActivity().getApplicationContext(), imageFile, screenSize[0] / 3, screenSize[1] / 3));
                                        ((ImageView)articleView.findViewById(R.id.ivArticleBackground)).setImageBitmap(bitmapCache.get(article.featuredImageUrl));
                                    } else {
                                        imageLoader.displayImage(article.featuredImageUrl, (ImageView) articleView.findViewById(R.id.ivArticleBackground), null, new BackgroundLoadListener(this));
                                    }

                                    // Row 1 of 3 with a cell width of 2 gives row1of3_2columns,
                                    // and the second of three cells gives position2of3. The click
                                    // listener is added only when there is a featured image, so
                                    // cells without one can't be tapped.
                                    String rowLabel = "row" + (r + 1) + "of" + rows.length() + "_" + articleCell.getInt("width") + "columns";
                                    String positionLabel = "position" + (c + 1) + "of" + articlesOfRow.length();

                                    // add onClickListener
                                    articleView.setOnClickListener(new ArticleClickListener(this, article, rowLabel, positionLabel));

                                }
                            }

                            rowView.addView(articleView);

                        }

                        rootLayout.addView(rowView);

                    }

                } catch (JSONException e) {
                    // A JSON error stops the build partway; the rows added so far stay, and the
                    // error is only printed.
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's inflater is kept for populateGrid, which runs outside onCreateView.
        inflater = getActivity().getLayoutInflater();

        // Only the first call binds the host and draws; later calls keep the existing host and
        // only refresh the inflater.
        if (host == null) {
            host = (ArticleGridHost) getActivity();
            populateGrid();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before loadPage runs, so populateGrid and the load listeners have a map to fill.
        bitmapCache = new HashMap<String, Bitmap>();

        Bundle args = getArguments();
        gridPosition = (args != null) ? args.getInt("position") : 0;

        boolean showAd = (args != null) ? args.getBoolean("showFullscreenAd") : false;

        // When showFullscreenAd is set, the page string from the arguments is not loaded here, and
        // populateGrid draws no page until loadPage gives one.
        if(showAd) {
            showAd();
        } else {

            String pageJsonString = (args != null) ? args.getString("pageString") : null;

            loadPage(pageJsonString);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same rootView is kept when the view is recreated, so cells built earlier survive. A
        // reused view is first detached from its old parent, since a view can have only one
        // parent.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.frg_article_grid_page, container, false);
        }
        else {
            // rootView is still attached to previous view
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each bitmap is recycled and its entry set to null, which is allowed while iterating
        // because put on an existing key doesn't change the map's structure. The map is then
        // cleared and set to null, so late loads recycle their bitmaps instead of storing them.
        for(Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            if(entry.getValue() != null) {
                entry.getValue().recycle();
                bitmapCache.put(entry.getKey(), null);
            }
        }
        bitmapCache.clear();
        bitmapCache=null;
        System.gc();
    }


}
