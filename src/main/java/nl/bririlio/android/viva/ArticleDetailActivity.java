/*
 * Shows articles one per page in a ViewPager and lets the user share the current one. onCreate
 * fills articleIds, which maps each pager position to an article id. On phones these are all
 * stored articles in list order; on tablets they come from the grid pages for the current
 * orientation, walked page by page, row by row and cell by cell, or just the opened article when
 * no grid position was passed. It records where the opened article sits as currentPosition, and
 * onResume scrolls the pager there once. Sharing builds a text intent with the title and link,
 * attaches a re-encoded JPEG of the cached featured image when it can, and shows its own chooser
 * dialog.
 */
package nl.bririlio.android.viva;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.bririlio.android.viva.category.Article;
import nl.bririlio.android.viva.category.ArticleDataController;
import nl.bririlio.android.viva.category.GridPage;
import nl.bririlio.android.viva.article.ArticleDetailFragment;
import nl.bririlio.android.viva.article.ArticleHost;
import nl.bririlio.android.viva.http.BaseHttpActivity;
import nl.bririlio.android.viva.http.ResultCallback;
import nl.bririlio.android.viva.common.ActionBarHeader;
import nl.bririlio.android.viva.common.DisplayUtils;
import nl.bririlio.android.viva.common.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseHttpActivity implements View.OnClickListener, ArticleHost, ResultCallback {
	
	/**
	 * Keys are pager positions counting up from 0; read when tracking, sharing and saving state.
	 */
	SparseArray<String> articleIds;
	ViewPager pager;
	private ArticlePagerAdapter pagerAdapter;
	HashMap<Integer, ArticleDetailFragment> pageFragments;
	ArticleDetailFragment currentFragment;
	boolean isTablet;
	/**
	 * Matched in onActivityResult to report a finished share.
	 */
	static int shareRequestCode = 1234;
	String shareAppName = "";
	ArticleDataController dataController;
	/**
	 * -1 means unset or not found. pendingPosition holds where onResume should scroll; it becomes
	 * -2 afterwards so the scroll happens once, and a restored activity keeps -1 and never
	 * scrolls.
	 */
	int currentPosition = -1, pendingPosition = -1;
	int previousPosition = -1;
	RelatedArticlesTask relatedTask = null;
	RelatedArticlesTask pendingTask = null;
	private int gridPagePosition;
	private String orientation;
	private ActionBarHeader actionBarHeader;
	private AlertDialog errorDialog;

	final String currentScreenName() {
		// Tracker screen name of the article at the current position.
		return getScreenName( articleIds.get( currentPosition ));
	}
	
	private void shareCurrentArticle() {
		// Falls back to the fragment stored for the current position when none is tracked yet.
		if ( currentFragment == null ) currentFragment = pageFragments.get( currentPosition );
		if ( currentFragment != null ) {
			Article article = currentFragment.getArticle();
			if ( article != null ) {
				Intent intent = new Intent( Intent.ACTION_SEND );
				intent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_subject ));
				String msg = Html.fromHtml( article.title ).toString();
				msg += "\n\n" + article.getShareUrl();
				// The featured image is taken from the image loader's disk cache; only if that
				// file exists is a bitmap decoded, scaled toward the screen size.
				File imgFile = ((VivaApp) getApplication()).getImageLoader().getDiscCache().get( article.featuredImageUrl );
				String imgName = null;
				if ( imgFile.exists() ) {
					int[] screenSize = DisplayUtils.getScreenSize(getApplicationContext());
					Bitmap loaded = DisplayUtils.decodeSampledBitmap(getApplicationContext(), imgFile, screenSize[0], screenSize[1] );
					if ( loaded != null ) {
						String externalLocation = Environment.getExternalStorageDirectory().toString();
						// Written at JPEG quality 100 to one fixed file in a "Viva" folder on
						// external storage, so each share replaces the previous image.
						File tempImg = new File( externalLocation + "/Viva" );
						tempImg.mkdirs();
						imgName = "shared-image.jpg";
						File newImage = new File( tempImg, imgName );
						if ( newImage.exists() ) newImage.delete();
						try {
							FileOutputStream outputStream = new FileOutputStream( newImage );
							loaded.compress( Bitmap.CompressFormat.JPEG, 100, outputStream );
							outputStream.flush();
							outputStream.close();
						} catch ( Exception e ) {
							e.printStackTrace();
							imgName = null;
						}
						// A failed write attaches nothing, and the image's address is shared instead.
						if ( imgName != null ) intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( newImage ));
					}
				}
				// Without an attached image, share the image URL as text
				if ( imgName == null ) msg += "\n\n" + article.featuredImageUrl;
				intent.putExtra( Intent.EXTRA_TEXT, msg );
				// The type stays text/plain even when an image stream is attached.
				intent.setType( "text/plain" );
				showShareChooser( R.string.share_chooser_title, intent );
			}
		}
	}

	// No extra handling for magazine articles
	final void handleMagazineArticle() {}

	@Override
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	@Override
	public String getScreenName( String articleId ) {
		Article article = dataController.getArticleById( articleId );
		// Two channel codes are renamed for the tracker and any other channel passes through
		// unchanged; with channel "nu_nl", no selected category and title "X", the result is
		// "nu/Alles/X".
		String channelName = article.channel;
		if ( channelName.equals( "viva_nl" )) {
			channelName = "viva_online";
		} else if ( channelName.equals( "nu_nl" )) {
			channelName = "nu";
		}
		String categoryTitle = PrefsHelper.getSelectedCategoryName(getApplicationContext());
		if (TextUtils.isEmpty(categoryTitle)) {
			categoryTitle = "Alles";
		}
		String screenName = channelName+"/"+categoryTitle+"/"+article.title;
		return screenName;
	}

	public void showShareChooser( int title, Intent base ) {
		PackageManager manager = getPackageManager();
		// Only activities that can handle the intent are listed, each as a ShareTarget with its
		// label and icon; with none, a toast is shown instead of a dialog.
		List<ResolveInfo> infoList = manager.queryIntentActivities( base, 0 );
		boolean hasApps = infoList.size() > 0;
		if ( hasApps ) {
			ShareTarget[] array = new ShareTarget[infoList.size()];
			int i = 0;
			for ( ResolveInfo resolveInfo : infoList ) {
				String packageName = resolveInfo.activityInfo.packageName;
				String activityName = resolveInfo.activityInfo.name;
				CharSequence label = resolveInfo.loadLabel( manager );
				Drawable icon = resolveInfo.loadIcon( manager );
				ShareTarget target = new ShareTarget( this, label.toString(), icon, packageName, activityName );
				array[i++] = target;
			}
			IconArrayAdapter adapter = new IconArrayAdapter( this, this, android.R.layout.select_dialog_item, android.R.id.text1, array, array );
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);

			builder.setAdapter(adapter, new ShareTargetClickListener(this, array, base));
			AlertDialog alert = builder.create();

			alert.show();
		} else {
			Toast.makeText( getApplicationContext(), "Sorry, no suitable apps found", Toast.LENGTH_LONG ).show();
		}
	}

	@Override
	public void onNetworkError( String action, int statusCode, String response, Intent intent ) {
		action.equals( "ACTION_GET_ARTICLE_DETAILS" );
	}

	@Override
	public void onNetworkSuccess( String action, String response, Intent intent ) {
		if ( action.equals( "ACTION_GET_ARTICLE_DETAILS" )) {
			// Any running related-articles task is cancelled before a new one replaces it, so at
			// most one is tracked.
			if ( relatedTask != null ) relatedTask.cancel( true );
			relatedTask = new RelatedArticlesTask( this, intent.getStringExtra( "articleId" ), null, 0 );
		}
	}

	@Override
	public Article getArticle( String articleId ) {
		return dataController.getArticleById( articleId );
	}

	@Override
	public void onNoConnection() {
	}

	@Override
	public int getPagerHeight() {
		return pager.getHeight();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Only a successful result for this activity's share request is reported, with
		// shareAppName as the event label.
		if ( requestCode == shareRequestCode && resultCode == RESULT_OK ) {
			VivaApp.getTracker().send(
					MapBuilder.createEvent( currentScreenName(),
							"shared", shareAppName, null
							).build());
		}
	}
	
	// Interface (OnClickListener)
	
	@Override
	public void onClick( View v ) {
		if ( v.getId() == R.id.action_share ) shareCurrentArticle();
	}
	
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        DisplayUtils.lockPortraitOrientation(this);
        
		// Before API 14 the theme with an Up button is set explicitly, ahead of super.onCreate so
		// it takes effect.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.setTheme(R.style.AppThemeWithUp);
        }
        
		super.onCreate( savedInstanceState );
		
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and extra-large screen layouts count as tablets.
		isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (!isTablet)
			setContentView(R.layout.activity_main_phone);
		else 
			setContentView(R.layout.activity_main);
		
		actionBarHeader = new ActionBarHeader( this, getSupportActionBar() );
		actionBarHeader.shareButton.setVisibility( View.VISIBLE );
		actionBarHeader.categoryButton.setVisibility( View.GONE );
		actionBarHeader.refreshButton.setVisibility( View.GONE );
		actionBarHeader.shareButton.setOnClickListener(this);
		
		articleIds = new SparseArray<String>();
		try {
			dataController = new ArticleDataController( this );
			Bundle b;
			// After a restart the saved bundle replaces the intent extras, so the article, grid
			// position and orientation saved in onSaveInstanceState are used again.
			if (savedInstanceState != null) {
				b = savedInstanceState;
			} else {
				b = getIntent().getExtras();
			}
			String articleId = b.getString("article_id");
			gridPagePosition = b.getInt("grid_page_position", -1);
			
			if ( isTablet ) {				
				// A grid position of -1 means the article was opened outside a grid, so the pager
				// gets only that one article.
				if (gridPagePosition == -1 ) {
					articleIds.put( 0, articleId );
					currentPosition = 0;
				}
				else {
					orientation = b.getString("orientation");
					// With no saved orientation the current one is used; a restored activity keeps
					// the orientation its grid list was built for.
					if (orientation == null)
						orientation = DisplayUtils.getOrientationName(getApplicationContext());
					// Probeer de juiste 'pagina' te vinden, met de juiste 'cellen', 
					// in de juiste oriëntatie, en intussen alle artikelen op te slaan.
					Iterator<GridPage> gridPages = dataController.getGridPages().iterator();
					//TODO cache this
					int idx = 0;
					while ( gridPages.hasNext() ) {
						GridPage dbPage = gridPages.next();
		                JSONArray pageRowArray = GridPage.getArticleRowsForOrientationWithPageString(this, orientation, dbPage.jsonString);
		                int totalRows = pageRowArray.length();
		                for (int rowNum = 0; rowNum < totalRows; rowNum++) {
		                	JSONArray rowArticleArray = pageRowArray.getJSONArray(rowNum);
		                	for (int cell = 0; cell < rowArticleArray.length(); cell++) {
		    					JSONObject jsonArticle = rowArticleArray.getJSONObject(cell);
		    					String id = jsonArticle.getString("external_id");
		    					
		    					// idx keeps counting across pages, e.g. pages with 3 and 4 cells
		    					// give positions 0 to 6, the second page starting at 3; if an id
		    					// occurs twice, only its first position becomes currentPosition.
		    					articleIds.put(idx, id);
		    					if ( currentPosition == -1 && articleId.equals( id )) currentPosition = idx;
		    					idx++;
		    				}
		                }
		            }
				}
			} else {
				// Voeg alle artikelen toe aan articleIds, zodat de juiste links/recht artikelen worden weergegeven
				List<Article> articles = dataController.getAllArticles();
				// Positions equal list indexes; if the opened id is not in the list,
				// currentPosition stays -1.
				for ( int i = 0 ; i < articles.size(); i++ ) {
					Article article = articles.get(i);
					String id = article.id;
					articleIds.put( i, id );
					if ( currentPosition == -1 && articleId.equals( id )) currentPosition = i;
				}
			}
		} catch( SQLException sqle ) {
			// A database failure closes the activity before any pager is built.
			finish();
			return; // "Fatal Error"
		} catch (JSONException e) {
			//TODO can't deal with this
		}

		setContentView( R.layout.activity_article_detail );
		
		// Custom dimension 2 carries the orientation on later tracker hits.
		VivaApp.getTracker().set( Fields.customDimension(2), (
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape"
				: "portrait" )
				);
		
		pageFragments = new HashMap<Integer, ArticleDetailFragment>();
		pager = (ViewPager) findViewById( R.id.pager );
		pagerAdapter = new ArticlePagerAdapter( this, getSupportFragmentManager() );
		pager.setAdapter( pagerAdapter );
		
		pager.setOnPageChangeListener( new ArticlePageListener( this ));

		// Only a fresh start scrolls to the opened article; a restore brings back the share app
		// name instead.
		if ( savedInstanceState == null ) {
			pendingPosition = currentPosition;
		} else {
			shareAppName = savedInstanceState.getString( "shareAppName" );
		}

		ViewTreeObserver vto = pager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener( new LayoutListener( this ));
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The data controller is released once the activity is gone.
		if ( dataController != null ) dataController.onDestroy();
		System.gc();
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
			case R.id.actionHome:
				Intent homeIntent = new Intent( this, MainActivity.class );
				// CLEAR_TOP with SINGLE_TOP returns to an existing main activity, closing the
				// activities above it, instead of starting a new instance.
				homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				homeIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity( homeIntent );
				return true;
			case R.id.actionShare:
				shareCurrentArticle();
				return true;
			case android.R.id.home:
				this.finish(); // Up-button
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// An open error dialog is closed when the activity pauses.
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DisplayUtils.initCrashReporting(this);
		if ( dataController != null ) dataController.onResume();

		// The pager can only scroll once it exists, so the saved position is applied here rather
		// than in onCreate.
		if (pendingPosition >= 0) {
	        pager.setCurrentItem( pendingPosition );
			pendingPosition = -2; // marker autoselect has already been busy		
		}		
		if (currentPosition == 0) {
			String screenName = currentScreenName();
			VivaApp.getTracker().send( MapBuilder.createAppView().set( "&cd", screenName ).build());
		}

		// No article when the opened id was not found (position -1).
		Article article = dataController.getArticleById( articleIds.get( currentPosition ));
		if ( article != null && article.isMagazineArticle() ) handleMagazineArticle();
		
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		outState.putString( "shareAppName", shareAppName );
		// The article id is saved instead of the position, so onCreate can locate it again after
		// the list is rebuilt; with currentPosition -1 the saved id is null.
		String currentArticleId = articleIds.get( currentPosition );
		outState.putString("article_id", currentArticleId);
		outState.putInt("grid_page_position", gridPagePosition);
		outState.putString("orientation", orientation);
		super.onSaveInstanceState( outState );
	}

	
}
