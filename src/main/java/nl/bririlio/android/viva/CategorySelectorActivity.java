/*
 * Lets the user pick a category from a home screen. Categories are loaded from
 * CategoryDataController in onCreate and a "Forum" entry is appended, then shown either as
 * weighted tile rows built by populateRows on larger screens or through a ListView with
 * CategoryAdapter on small ones. Taps from both paths meet in onCategoryClick, which opens the
 * forum in a browser or saves the chosen category in PrefsHelper and starts MainActivity, which
 * reads it back. On resume an "article_id" extra, as put by PushOpenedReceiver, goes to
 * ApiClient.openArticle, and its reply arrives in onNetworkSuccess. Each start also tracks a
 * screen view and asks for push consent.
 */
package nl.bririlio.android.viva;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hu.bririlio.spns.android.gcm.SpnsManager;
import nl.bririlio.android.viva.category.ArticleDataController;
import nl.bririlio.android.viva.category.Category;
import nl.bririlio.android.viva.category.CategoryDataController;
import nl.bririlio.android.viva.common.ActionBarHeader;
import nl.bririlio.android.viva.common.DisplayUtils;
import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;
import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.BaseHttpActivity;

public class CategorySelectorActivity extends BaseHttpActivity implements OnClickListener,
        OnItemClickListener {

    ActionBarHeader actionBar;
    /**
     * Starts as an empty list, so a failed database read in onCreate leaves no categories and no
     * tiles; the tiles and the list adapter read entries by position.
     */
    List<Category> categories = new ArrayList<Category>();
    boolean articleHandled = false;
    private CategoryDataController categoryDatabase;
    ArticleDataController articleStore;
    HashMap<String, Bitmap> cache;
    
    ImageLoader imageLoader;
    /**
     * Records which layout onCreate chose; only the matching one of rowsContainer and categoryList
     * is set, the other stays null.
     */
    boolean isTablet;

    private LinearLayout rowsContainer;
    private ListView categoryList;
    /**
     * Created at field initialization, before onCreate runs; it is only attached to the ListView
     * on small screens.
     */
    private BaseAdapter adapter = new CategoryAdapter(this);

    /**
     * Height 0 with weight 1 gives every row an equal share of the container height, so three rows
     * each get a third.
     */
    private LinearLayout addRow(LinearLayout rowsContainer) {
        LinearLayout row = new LinearLayout(this);
        rowsContainer.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }
    
    /**
     * Inflates one tile and tags it with its category so onClick can recover it. The image source
     * is tried in order: a file already in the image loader's disk cache, decoded down in size;
     * otherwise an http address loaded asynchronously by the loader; otherwise a file name opened
     * from the app assets, as for "forum.jpg".
     */
    private RelativeLayout addCategoryView(Category category, LinearLayout row) {
        RelativeLayout catView = (RelativeLayout) getLayoutInflater().inflate(R.layout.category_item, row, false);
        // Width 0 with weight 1 splits the row width evenly between its tiles, so a row of three
        // gives each tile a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        catView.setLayoutParams(params);
        catView.setOnClickListener(this);
        catView.setTag(category);
        TextView titleView = (TextView) catView.findViewById(R.id.category_title);
        ImageView imgView = (ImageView) catView.findViewById(R.id.category_image);
        titleView.setText(category.name);
        if (category.image != null) {
            File imgFile = imageLoader.getDiscCache().get(category.image);
            if (imgFile.exists()) {
                // The bitmap is sampled down to a third of each screen dimension, so screen sizes
                // of 1200 and 1920 give targets of 400 and 640.
                int screenSize[] = DisplayUtils.getScreenSize(this.getApplicationContext());
                Bitmap bmp = DisplayUtils.decodeSampledBitmap(this.getApplicationContext(), imgFile, screenSize[0] / 3,
                        screenSize[1] / 3);
                imgView.setImageBitmap(bmp);
            }
            else if(category.image.startsWith("http")) {
            	imageLoader.displayImage(category.image, imgView, null, new EmptyImageListener(this));                
            } else {
                // Any failure opening or decoding the asset is swallowed, which leaves the tile
                // without an image.
                Drawable d;
                try {
                    InputStream stream = getAssets().open(category.image);
                    d = Drawable.createFromStream(stream, "src");
                    stream.close();
                    imgView.setImageDrawable(d);
                } catch (Exception e) {
                }
                
            }
        }
        row.addView(catView, params);
        return catView;
    }

    /**
     * Initializes the push SDK on every call and only prints a failure instead of stopping. The
     * consent dialog is non-cancelable and shows only while PrefsHelper reports push setup as not
     * initialized; the OK and NOK buttons are handled by NotificationsClickListener and
     * ConfirmDismissListener.
     */
    private void askPushPermission() {
        
        // init push
        try {
            SpnsManager.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }                       
        
        if (!PrefsHelper.isInitialized(getApplicationContext())) {
            AlertDialog.Builder waitDialog = new AlertDialog.Builder(this);
            waitDialog.setMessage("Lumina zou je graag push berichten willen sturen. Sta jij dit toe?");
            waitDialog.setPositiveButton(R.string.label_ok, new NotificationsClickListener(this));
            waitDialog.setNegativeButton(R.string.label_nok, new ConfirmDismissListener(this));
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }
    
    /**
     * The ListView position indexes categories directly, so the adapter must list them in the same
     * order with no extra rows.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        Category cat = categories.get(pos);
        onCategoryClick(cat);    
    }
    
    /**
     * An active search is closed first so the next screen opens without it. A null category, as
     * from a view with no tag, does nothing. The Forum entry is recognized only by its name and
     * opens an external browser; any other category is tracked, saved as the selected code and
     * name that MainActivity.getCategoryName reads back, and MainActivity is started.
     */
    private void onCategoryClick(Category category) {

        if (this.actionBar.isSearchActive()) {
            this.actionBar.closeSearch();
        }
        if (category != null) {
            if ("Forum".equals(category.name)) {
            	VivaApp.getTracker().send(MapBuilder.createEvent("home", "tap", "forum", null).build());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.lumina.example")));
            }
            else {
        	    VivaApp.getTracker().send(MapBuilder.createEvent("home", "tap", category.name, null).build());
                PrefsHelper.saveSelectedCategory(getApplicationContext(), category.code, category.name);
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(newIntent);
            }
        }
    }

    /**
     * Network failures get no handling on this screen.
     */
    @Override
    public void onNetworkError(String referingAction, int httpStatusCode, String errorMsg,
            Intent intent) {
        return;
    }

    private void openFeedback() {
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        startActivity(feedbackIntent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first; only a later press leaves the activity.
        if (actionBar.isSearchActive()) {
            actionBar.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The feedback button is told apart by its id; every other view routed here is a category
        // tile whose tag holds its Category.
        int id = v.getId();
        if (id == R.id.action_feedback) {
            openFeedback();
        } else {
            Category category = (Category) v.getTag();
            onCategoryClick(category);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tile rows and columns depend on orientation, so tablets rebuild them; the phone ListView
        // needs no rebuild.
        if(isTablet) {
        	populateRows();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        DisplayUtils.lockPortraitOrientation(this);
        super.onCreate(savedInstanceState);

        imageLoader = ((VivaApp) this.getApplication()).getImageLoader();
        cache = new HashMap<String, Bitmap>();

        // If a controller or the query throws SQLException, categories stays the empty list from
        // its field initializer.
        try {
            categoryDatabase = new CategoryDataController(this);
            articleStore = new ArticleDataController(this);
            categories = categoryDatabase.getAllCategories();
                      
        } catch (SQLException e) {
        	Log.w(this.getClass().getSimpleName(), "Error getting categories"  ,e);
        }
        
        // Forum is appended only when real categories exist, so an empty database still gives an
        // empty screen.
        if(categories.size() != 0) {
	        Category forumCategory = new Category();
	        forumCategory.name = "Forum";
	        forumCategory.image = "forum.jpg";
	        categories.add(forumCategory);
        }
        
        if (!isSmallScreen()) {
        	isTablet = true;
        	this.setContentView(R.layout.activity_category);
        	this.rowsContainer = (LinearLayout) this.findViewById(R.id.rows);
        } else {
        	isTablet = false;        	
            this.setContentView(R.layout.activity_category_phone);
            this.categoryList = (ListView) this.findViewById(R.id.categorylist);
            this.categoryList.setAdapter(adapter);
            this.categoryList.setOnItemClickListener(this);
        }

        // The header shows the feedback button wired to onClick, hides the title and starts with
        // no search word.
        actionBar = new ActionBarHeader(this, getSupportActionBar());
        actionBar.feedbackButton.setVisibility(View.VISIBLE);
        actionBar.titleView.setVisibility(View.GONE);
        actionBar.feedbackButton.setOnClickListener(this);
        actionBar.applySearchWord(null, new SearchCallbackImpl(this));

        // Tiles are built only after setContentView, since populateRows needs rowsContainer.
        if (isTablet) {
        	populateRows();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cache.clear();
        this.cache = null;

    }

    /**
     * Clears old tiles first so a rebuild after a configuration change does not stack a second
     * set.
     */
    private void populateRows() {
        this.rowsContainer.removeAllViews();
    	Configuration config = this.getResources().getConfiguration();
    	boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // columns is overwritten per row by the switch below; this start value is not used for any
        // row.
        int rows = landscape ? 2 : 3;
        int columns = (landscape ? 3 : 2);
        int catIdx = 0;
        
        // An empty list returns after clearing, leaving the container with no tiles.
        if(categories.size() == 0) {
        	return;
        }

        // Eight tiles in all: landscape has two rows of 3 and 5, portrait three rows of 2, 3 and
        // 3. catIdx advances once per tile, so both layouts read categories 0 to 6 in order and
        // put a newly built Forum tile in the last column of the last row.
        for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
            LinearLayout row = addRow(this.rowsContainer);
            switch (rowIdx) {
                case 0:
                	columns = landscape ? 3 : 2;
                    break;
                case 1:
                    columns = landscape ? 5 : 3;
                    break;
                case 2:
                    columns = 3;
                    break;
            }                    
            for (int i = 0; i < columns; i++) {
                
                Category category = null;
                    switch (rowIdx) {
                        case 0:
                            category = this.categories.get(catIdx);                            
                            break;
                        case 1:
                            // the last tile of the last row is the forum
                            if(landscape && i == columns - 1) {
                                category = new Category();
                                category.name = "Forum";
                                category.image = "forum.jpg";                                
                            }
                            else {
                                category = this.categories.get(catIdx);                                
                            }
                            break;
                        case 2:
                            // In portrait the Forum tile takes the last column of the third row
                            // instead.
                            if(!landscape && i == columns - 1) {
                                category = new Category();
                                category.name = "Forum";
                                category.image = "forum.jpg";
                            }
                            else {
                                category = this.categories.get(catIdx);                                
                            }
                            break;
                        
                    }
                if (category != null) {
                    addCategoryView(category, row);
                    catIdx++;
                }         
            }
        }
    }

    @Override
    public void onNetworkSuccess(String referingAction, String responseData, Intent intent) {
        // ACTION_GET_ARTICLE replies answer the openArticle call in onResume; the article id
        // travels in the request intent and the body goes to OpenArticleTask. A category refresh
        // only tells the list adapter to redraw.
        if (referingAction.equals("ACTION_GET_ARTICLE")) {
        	new OpenArticleTask(this, intent.getStringExtra("articleId"), this).execute( responseData);
        }
        else if (referingAction.equals("ACTION_GET_REFRESH_CATEGORIES")) {
        	adapter.notifyDataSetChanged();
        }        
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.initCrashReporting(this);

        Bundle parms = getIntent().getExtras();
        if (parms != null) {
            String articleId = parms.getString("article_id");
            // Runs on each resume while the launch intent carries an article id and articleHandled
            // is false; an ApiException while starting the request is ignored, so nothing opens
            // and no error shows.
            if (articleId != null && !articleHandled) {
                try {
                    ApiClient.openArticle(getApplicationContext(), articleId);
                } catch (ApiException e) {
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        VivaApp.getTracker().send(MapBuilder.createAppView().set("&cd", "home").build());
        // Consent is asked on every start, so the dialog returns each time until PrefsHelper
        // reports push as initialized.
        askPushPermission();       
    }
}
