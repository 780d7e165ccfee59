/*
 * Shows one article as a pager page: a tall featured-image header, a meta line, the HTML body in a
 * WebView and a strip of related articles. onCreate reads the arguments, onCreateView inflates the
 * views once and caches them, and onActivityCreated binds the article from the host and may expand
 * the header. Expanding sets the header to rootHeight and scrolls to half of it, either through
 * the AlignScrollRunnable and ScrollToHalfRunnable retry loop or through HeaderAnimation once the
 * page has loaded. Related articles are shown after the page load or after the animation.
 * Package-private fields are shared with the helper runnables, listeners and web view client.
 */
package nl.bririlio.android.viva.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.VivaApp;
import nl.bririlio.android.viva.category.Article;
import nl.bririlio.android.viva.common.DisplayUtils;
import nl.bririlio.android.viva.common.YouTubeEmbedConverter;
import nl.bririlio.android.viva.view.ObservableScrollView;
import nl.bririlio.android.viva.view.ScrollViewListener;

public class ArticleDetailFragment extends Fragment implements ScrollViewListener {

	/**
	 * Set in onAttach; supplies articles, the current pager position, the pager height and screen
	 * names.
	 */
	ArticleHost host;
	String articleId;
	/**
	 * Compared with host.getCurrentPosition() so that only the page currently shown fetches or
	 * builds related items.
	 */
	int position;
	/**
	 * Header height in pixels; -1 until onCreate replaces it with the argument, which is 0 when
	 * there are no arguments. expandHeader overwrites it with a positive pager height, and half of
	 * it is the scroll target.
	 */
	int rootHeight = -1;
	/**
	 * Keyed by image URL and filled here and by the image listeners. onDestroy sets it to null,
	 * and the listeners check for that to recycle late bitmaps instead of storing them.
	 */
	HashMap<String, Bitmap> bitmapCache;
	private ImageLoader imageLoader;
	private Article article;
	/**
	 * Set by ArticleWebViewClient when the page finishes; ShowProgressRunnable reads it.
	 */
	boolean pageLoaded = false;
	/**
	 * True only for a fresh, not restored, fragment created withAnimation. While true,
	 * expandHeaderIfNeeded does nothing, and onPageFinished clears it before expanding with
	 * animation.
	 */
	boolean animateOnLoad = false;
	long loadStartNanos = 0;
	/**
	 * Prevents a second delayed fetch; set in showRelated and cleared in populateRelated or when
	 * FetchRelatedRunnable skips the fetch.
	 */
	boolean relatedLoading = false;
	private boolean isTablet;
	private boolean relatedDisabled = false;

	ViewGroup rootView;
	private ImageView backgroundImage;
	private View articleLayout;
	private WebView contentWebView;
	/**
	 * LayoutParams of the header image and the article layout, cached in onCreateView and changed
	 * in place before each requestLayout.
	 */
	private LayoutParams imageParams;
	private LayoutParams contentParams;
	ObservableScrollView scrollView;
	private TextView titleView;
	private TextView authorView;
	private TextView timeView;
	private TextView categoryView;
	private View middleDotView;
	/**
	 * Hidden right away when animating on load, otherwise only once scrollToHalf reaches its
	 * target.
	 */
	private View scrollReplacer;
	private ImageView avatarView;
	private ImageView avatarOverlayView;


    /**
     * Creates a new instance of the fragment for the given article.
     * @return A new instance of fragment.
     */
	public static ArticleDetailFragment newInstance(int position, String articleId, boolean withAnimation, int rootHeight) {
		// Arguments go into a Bundle so that onCreate can read them back when the framework
		// re-creates the fragment.
		ArticleDetailFragment fragment = new ArticleDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("articleId", articleId);
		args.putBoolean("withAnimation", withAnimation);
		args.putInt("rootHeight", rootHeight);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * First half of a retry loop: sets the margin, then runs scrollToHalf after the next layout
	 * pass, and scrollToHalf calls back here until the target is reached.
	 */
	final void alignScrollView() {
		// Align the articleLayout after rendering of 'match_parent' height
		contentParams.topMargin = rootHeight;
		articleLayout.requestLayout();
		if (!scrollView.post(new ScrollToHalfRunnable(this))) {
			// If posting fails, scroll directly
			scrollToHalf();
		}
	}

	/**
	 * If the scroll position is still short of the target, for example because the layout is not
	 * yet tall enough, another round is posted. Example: rootHeight 1200 gives a target of 600; a
	 * reading of 400 posts again, and a reading of 600 hides the replacer view.
	 */
	final void scrollToHalf() {
		scrollView.scrollTo(0, rootHeight / 2);
		scrollView.setVisibility(View.VISIBLE);
		scrollView.requestLayout();

		// Try again until the scroll position has been reached
		if (scrollView.getScrollY() < rootHeight / 2) {
			alignScrollView();
		}
		else {
			scrollReplacer.setVisibility(View.GONE);
		}
	}

	final void populateRelated() {
		final Activity activity = getActivity();
		// Runs only while attached, while this page is current and while related items are not
		// disabled; otherwise nothing changes.
		if (activity != null && host.getCurrentPosition() == position && !relatedDisabled) {
			relatedLoading = false;
			final LinearLayout gridLayout = (LinearLayout) rootView.findViewById(R.id.llArticleGrid);
			gridLayout.removeAllViews();
			if (!isTablet) {
				// On phones the grid height returns to wrap_content so it grows with the stacked
				// list items.
				gridLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
			// Used only on tablets, where the items sit side by side in this row.
			LinearLayout gridRow = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.article_grid_row, gridLayout, false);

			ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.relatedProgressBar);
			progressBar.setVisibility(View.GONE);

			final ImageLoader srcImageLoader = ((VivaApp) activity.getApplication()).getImageLoader();

			String[] relatedArticles = article.getRelatedArticles();
			// 1-based position of each related item, stored as its view tag and sent as the event
			// label by RelatedClickListener. Missing articles still advance it.
			int i = 1;
			for (String id : relatedArticles) {
				// Shadows the field; null when the host does not have the related article.
				final Article article = ((ArticleHost) activity).getArticle(id);
				ViewGroup articleButton;
				if (isTablet) {
					articleButton = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.article_grid_item, gridRow, false);
					articleButton.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.article_related_width), LayoutParams.MATCH_PARENT));
					articleButton.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.article_related_padding_right), 0);
				} else {
					articleButton = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.article_list_item, gridLayout, false);
					articleButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.article_related_height)));
					articleButton.setPadding(0, (int) DisplayUtils.dpToPx(getActivity(), 1), 0, 0);
				}
				if (article != null) {
					if (article.categories != null) {
						((TextView)articleButton.findViewById(R.id.tvCategory)).setText(Html.fromHtml(article.categories));
					} else {
						articleButton.findViewById(R.id.tvCategory).setVisibility(View.GONE);
						articleButton.findViewById(R.id.tvMiddleDot).setVisibility(View.GONE);
					}
					((TextView)articleButton.findViewById(R.id.tvTitle)).setText(Html.fromHtml(article.title));
					((TextView)articleButton.findViewById(R.id.tvAuthor)).setText(article.authors);

					// Get avatar image from cache or fetch it
					ImageView ivAvatar = (ImageView) articleButton.findViewById(R.id.ivAvatar);
					if (article.avatars != null) {
						// A disc cache hit is decoded here at 100x100 and cached. A miss is loaded
						// by the image loader, and RelatedAvatarListener caches the result.
						File imageFile = srcImageLoader.getDiscCache().get(article.avatars);
						if (imageFile.exists()) {
							bitmapCache.put(article.avatars, DisplayUtils.decodeSampledBitmap(getActivity().getApplicationContext(), imageFile, 100, 100));
							ivAvatar.setImageBitmap(bitmapCache.get(article.avatars));
						} else {
							srcImageLoader.displayImage(article.avatars, ivAvatar, null, new RelatedAvatarListener(this));
						}
						ivAvatar.setVisibility(View.VISIBLE);
						articleButton.findViewById(R.id.ivAvatarOverlay).setVisibility(View.VISIBLE);
					} else {
						ivAvatar.setVisibility(View.GONE);
						articleButton.findViewById(R.id.ivAvatarOverlay).setVisibility(View.GONE);
					}

					((TextView)articleButton.findViewById(R.id.tvTime)).setText(article.getDateString());

					// Get featured image from cache or fetch it
					if (article.featuredImageUrl != null) {
						File imageFile = srcImageLoader.getDiscCache().get(article.featuredImageUrl);
						if (imageFile.exists()) {
							// Decoded at a third of each screen side, e.g. 1080x1920 becomes
							// 360x640.
							int[] screenSize = DisplayUtils.getScreenSize(activity.getApplicationContext());
							bitmapCache.put(article.featuredImageUrl, DisplayUtils.decodeSampledBitmap(activity.getApplicationContext(), imageFile, screenSize[0] / 3, screenSize[1] / 3));
							((ImageView)articleButton.findViewById(R.id.ivArticleBackground)).setImageBitmap(bitmapCache.get(article.featuredImageUrl));
						} else {
							srcImageLoader.displayImage(article.featuredImageUrl, (ImageView) articleButton.findViewById(R.id.ivArticleBackground), null, new RelatedFeaturedImageListener(this));
						}
					}
					// Only found articles get a tag and a click listener; the placeholder entries
					// below cannot be clicked.
					articleButton.setTag(i);
					articleButton.setOnClickListener(new RelatedClickListener(this, article));
				}
				else {
					((TextView) articleButton.findViewById(R.id.tvTitle)).setText("!!!NIET GEVONDEN!!!");
					((TextView) articleButton.findViewById(R.id.tvAuthor)).setText("");
				}

				if (isTablet) {
					gridRow.addView(articleButton);
					i++;
				} else {
					gridLayout.addView(articleButton);
					i++;
				}
			}

			// The row is wrapped in a HorizontalScrollView so that a row wider than the screen can
			// scroll sideways.
			if (isTablet) {
				HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
				horizontalScrollView.addView(gridRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				gridLayout.addView(horizontalScrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			gridLayout.setVisibility(View.VISIBLE);
			gridLayout.requestLayout();
		}
	}

	public String getArticleId() {
		// Reads the bound article, so setArticle must have run first.
		return article.id;
	}

	/**
	 * pagerHeight replaces rootHeight only when positive, so 0 keeps the height from the
	 * arguments. With animation, the scroll view moves to rootHeight / 2 after 600 ms, over 800
	 * ms.
	 */
	public void expandHeader(int pagerHeight, boolean withAnimation) {
		if (pagerHeight > 0) {
			rootHeight = pagerHeight;
		}

		// Makes the header image as tall as rootHeight.
		imageParams.height = rootHeight;

		if (!withAnimation) {
			// Without animation, alignment waits for the next layout pass; if post returns false
			// it runs at once.
			if (!scrollView.post(new AlignScrollRunnable(this))) {
				alignScrollView();
			}
		} else {
			// Align the articleLayout after rendering of 'match_parent' height
			contentParams.topMargin = rootHeight;
			articleLayout.requestLayout();

			// Show the scroll view again...
			scrollView.setVisibility(View.VISIBLE);

			// HeaderAnimation reads the current scroll position and rootHeight in its constructor,
			// so it must be created after rootHeight is updated above. When it ends it calls
			// showRelated(false).
			final HeaderAnimation animation = new HeaderAnimation(this);

			animation.setStartOffset(600);
			animation.setDuration(800);
			scrollView.startAnimation(animation);
		}
	}

	public void setArticle(Article article, boolean withAnimation) {
		// Same article already held: with animation the new object is only stored, and binding
		// waits; without animation the views are rebound from the held article. A different
		// article is stored and bound when the views exist.
		if (this.article != null && article.id.equals(articleId)) {
			if (withAnimation) {
				// We're being animated...
				this.article = article;
				articleId = article.id;
			} else {
				if (getActivity() != null && rootView != null) {
					bindArticle();
				}
			}
		} else {
			this.article = article;
			articleId = article.id;
			if (getActivity() != null && rootView != null) {
				bindArticle();
			}
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Parallax: (-scrollY) / 3 * 2 in integer math. Example: scrollY 300 gives -200, and
		// scrollY 100 gives -33 * 2 = -66. Past rootHeight the margin stays where it was last set.
		if (scrollY <= rootHeight) {
			// Move the featured image up by two thirds of the scrolled distance
			imageParams.topMargin = -scrollY / 3 * 2;
			backgroundImage.requestLayout();
		}
	}

	public void expandHeaderIfNeeded(boolean animate) {
		// A pager height of 0 is passed on as is; expandHeader then keeps rootHeight.
		if (!animateOnLoad && ((host != null && host.getPagerHeight() > 0) || rootHeight > 0)) {
			expandHeader(host.getPagerHeight(), animate);
		}
	}

	public Article getArticle() {
		return article;
	}

	public void showRelated(boolean withDelay) {
		// Turns scrolling back on after onPageStarted turned it off during an animated load.
		scrollView.setScrollingEnabled(true);
		if (rootView != null && !relatedDisabled) {
			// No related IDs yet: a fetch is scheduled 1500 ms later, and relatedLoading keeps
			// later calls from scheduling another.
			if (article.getRelatedArticles() == null) {
				if (!relatedLoading) {
					relatedLoading = true;
					new Handler().postDelayed(new FetchRelatedRunnable(this), 1500);
				}
			} else {
				// With delay the list is built 1000 ms later, otherwise at once.
				if (withDelay) {
					new Handler().postDelayed(new PopulateRelatedRunnable(this), 1000);
				}
				else {
					populateRelated();
				}
			}
		}
	}

	public void bindArticle() {
		// The web view's tag holds the id of the article it last loaded, so binding the same
		// article again skips the reload.
		if (!articleId.equals(contentWebView.getTag())) {
			loadStartNanos = System.nanoTime();
			if (imageLoader == null) {
				imageLoader = ((VivaApp) getActivity().getApplication()).getImageLoader();
			}

			// A disc cache hit is decoded at full screen size and cached. Otherwise the image
			// loader fetches it, and FeaturedImageListener caches the bitmap.
			File imageFile = imageLoader.getDiscCache().get(article.featuredImageUrl);
			if (imageFile.exists()) {
				int[] screenSize = DisplayUtils.getScreenSize(getActivity().getApplicationContext());
				bitmapCache.put(article.featuredImageUrl, DisplayUtils.decodeSampledBitmap(getActivity().getApplicationContext(), imageFile, screenSize[0], screenSize[1]));
				backgroundImage.setImageBitmap(bitmapCache.get(article.featuredImageUrl));
			} else {
				imageLoader.displayImage(article.featuredImageUrl, backgroundImage, null, new FeaturedImageListener(this));
			}
			// Magazine articles show no title in the header.
			if (article.isMagazineArticle()) {
				titleView.setText("");
			} else {
				titleView.setText(Html.fromHtml(article.title));
			}
			authorView.setText(article.authors);

			if (article.avatars != null) {
				File avatarFile = imageLoader.getDiscCache().get(article.avatars);
				if (avatarFile.exists()) {
					bitmapCache.put(article.avatars, DisplayUtils.decodeSampledBitmap(getActivity().getApplicationContext(), avatarFile, 100, 100));
					avatarView.setImageBitmap(bitmapCache.get(article.avatars));
				} else {
					imageLoader.displayImage(article.avatars, avatarView, null, new AvatarImageListener(this));
				}
				avatarView.setVisibility(View.VISIBLE);
				avatarOverlayView.setVisibility(View.VISIBLE);
			} else {
				avatarView.setVisibility(View.GONE);
				avatarOverlayView.setVisibility(View.GONE);
			}

			timeView.setText(article.getDateString());

			if (article.categories != null) {
				categoryView.setText(Html.fromHtml(article.categories));
			} else {
				categoryView.setVisibility(View.GONE);
				middleDotView.setVisibility(View.GONE);
			}

			// Pick font sizes and image width by screen size
			String fontSize, headerFontSize, maxWidth;
			// Small screens get the smallest sizes and normal screens the middle ones; large,
			// xlarge and undefined sizes fall to the default. In each tier the quote size is 1.2
			// times the body size (0.625/0.75, 0.83/1, 1.25/1.5).
			switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					fontSize = "0.625em";
					headerFontSize = "0.75em";
					maxWidth = "340px";
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					fontSize = "0.83em";
					headerFontSize = "1em";
					maxWidth = "453px";
					break;
				default:
					fontSize = "1.25em";
					headerFontSize = "1.5em";
					maxWidth = "680px";
					break;
			}

			String cssFormat = "body {" +
					"font-family: \"\" TisaPro-Regular \"\";" +
					"font-size: <FONT_SIZE>;" +
					"line-height: 1.5;" +
					"color: #333;" +
					"width: auto;" +
					"background-color: rgb(247, 247, 247);" +
					"}" +
					"a {" +
					"color: black" +
					"}" +
					"img {" +
					"margin-left: auto;" +
					"margin-right: auto;" +
					"display: block;" +
					"max-width: <MAX_WIDTH_PX>;" +
					"}" +
					"blockquote {" +
					"padding: 0 0 0 15px;" +
					"margin: 0 0 <FONT_SIZE>;" +
					"border-left: 5px solid #eee;" +
					"}" +
					"blockquote p {" +
					"margin-bottom: 0;" +
					"font-size: <HEADER_FONT_SIZE>;" +
					"font-weight: 300;" +
					"line-height: 1.25;" +
					"}";

			// <FONT_SIZE> occurs twice, in the body font size and the blockquote bottom margin,
			// and replaceAll fills both. Example on a normal screen: body 0.83em, blockquote
			// margin 0 0 0.83em, quote text 1em, images at most 453px wide.
			String styles = cssFormat.replaceAll("<MAX_WIDTH_PX>",  maxWidth)
					.replaceAll("<FONT_SIZE>",  fontSize)
					.replaceAll("<HEADER_FONT_SIZE>",  headerFontSize);

			// Convert embeds in the content when it contains any
			String content;
			if (YouTubeEmbedConverter.containsIframe(article.content)) {
				content = YouTubeEmbedConverter.convertVideoObjects(article.content);
			} else {
				content = article.content;
			}

			String html = "<html><head>" +
					"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, target-densityDpi=device-density\" />" +
					"<style type=\"text/css\">" + styles + "</style>";
			// The linked stylesheet comes after the inline style block in the head.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// For large screens add the article's stylesheet
				html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + article.stylesheet_url + "\" />";
			}
			html += "</head>" +
					"<body>" +
					content +
					"</body></html>";

			// The tag is set only after loadDataWithBaseURL, and onPageFinished later times the
			// load from loadStartNanos.
			contentWebView.loadDataWithBaseURL("http://", html, "text/html", "utf-8", "");
			contentWebView.setTag(articleId);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Binds without animation; the animated case expands the header later from onPageFinished.
		setArticle(host.getArticle(articleId), false);
		if (!animateOnLoad) {
			expandHeaderIfNeeded(animateOnLoad);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement ArticleHost, or this cast throws ClassCastException.
		host = (ArticleHost) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapCache = new HashMap<String, Bitmap>();

		int screenLayout = getResources().getConfiguration().screenLayout;
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large screens and above count as tablets, which switches populateRelated to a horizontal
		// row.
		if (screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			isTablet = false;
		} else {
			isTablet = true;
		}

		Bundle arguments = getArguments();
		position = arguments != null ? arguments.getInt("position") : 0;
		articleId = arguments != null ? arguments.getString("articleId") : null;
		// A restored fragment never animates on load, whatever its arguments say.
		animateOnLoad = savedInstanceState != null ? false : (arguments != null ? arguments.getBoolean("withAnimation") : false);
		rootHeight = arguments != null ? arguments.getInt("rootHeight") : 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are inflated only once per fragment instance. On later calls the kept rootView is
		// detached from its old parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.frg_article_detail, container, false);

			// Find views
			scrollReplacer = rootView.findViewById(R.id.vScrollViewReplacer);
			if (animateOnLoad) {
				scrollReplacer.setVisibility(View.GONE);
			}
			scrollView = (ObservableScrollView) rootView.findViewById(R.id.svArticle);
			scrollView.setScrollViewListener(this);
			articleLayout = rootView.findViewById(R.id.llArticle);
			backgroundImage = (ImageView) rootView.findViewById(R.id.ivArticleBackground);
			titleView = (TextView) rootView.findViewById(R.id.tvTitle);
			authorView = (TextView) rootView.findViewById(R.id.tvAuthor);
			avatarView = (ImageView) rootView.findViewById(R.id.ivAvatar);
			avatarOverlayView = (ImageView) rootView.findViewById(R.id.ivAvatarOverlay);
			timeView = (TextView) rootView.findViewById(R.id.tvTime);
			categoryView = (TextView) rootView.findViewById(R.id.tvCategory);
			middleDotView = rootView.findViewById(R.id.tvMiddleDot);
			contentWebView = (WebView) rootView.findViewById(R.id.wvContent);
			contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// The client hides the progress bar, times the load, triggers the header and related
			// items, and sends link taps out as intents.
			contentWebView.setWebViewClient(new ArticleWebViewClient(this));
			contentWebView.setScrollContainer(false);

			// These casts need both views to sit in LinearLayouts.
			imageParams = (LayoutParams) backgroundImage.getLayoutParams();
			contentParams = (LayoutParams) articleLayout.getLayoutParams();
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clean bitmapCache
		for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
			if (entry.getValue() != null) {
				entry.getValue().recycle();
				bitmapCache.put(entry.getKey(), null);
			}
		}
		bitmapCache.clear();
		bitmapCache = null;
		System.gc();
	}
}
