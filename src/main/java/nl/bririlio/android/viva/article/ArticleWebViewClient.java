/*
 * Web view callbacks for the article body. When a load starts with animateOnLoad, scrolling is
 * paused and a delayed progress bar is scheduled. When it finishes, the load time is reported to
 * the analytics tracker and the header expands with animation or related items are shown. Link
 * taps open outside the web view.
 */
package nl.bririlio.android.viva.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.VivaApp;

class ArticleWebViewClient extends WebViewClient {

	final ArticleDetailFragment fragment;

	ArticleWebViewClient(ArticleDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Elapsed nanoseconds since bindArticle divided by 1,000,000, e.g. 250,000,000 ns gives
		// 250 ms.
		long loadMillis = (System.nanoTime() - fragment.loadStartNanos) / 1000000;

		VivaApp.getTracker().send(MapBuilder.createTiming("screen", loadMillis, fragment.host.getScreenName(fragment.articleId), null).build());

		fragment.rootView.findViewById(R.id.pbProgressBar).setVisibility(View.GONE);
		// Stops the pending ShowProgressRunnable from showing the bar.
		fragment.pageLoaded = true;
		if (fragment.animateOnLoad) {
			// Cleared first because expandHeaderIfNeeded does nothing while the flag is set; the
			// animation then shows related items itself.
			fragment.animateOnLoad = false;
			fragment.expandHeaderIfNeeded(true);
		} else {
			fragment.showRelated(true);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (fragment.animateOnLoad) {
			// Disable scrolling while the page loads
			fragment.scrollView.setScrollingEnabled(false);
			// Show the progress bar only when loading takes longer
			new Handler().postDelayed(new ShowProgressRunnable(this), 200L);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		VivaApp.getTracker().send(MapBuilder.createEvent("browser", "tap", url, null).build());
		// The tap is tracked first; if no activity handles the URL it is shown in a toast.
		// Returning true keeps the web view from navigating.
		if (fragment.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			fragment.startActivity(intent);
		}
		else {
			Toast.makeText(fragment.getActivity(), url, Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
