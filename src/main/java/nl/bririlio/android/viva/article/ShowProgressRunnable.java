/*
 * Posted 200 ms after an animated load starts; it shows the progress bar only if the page has not
 * finished by then.
 */
package nl.bririlio.android.viva.article;

import android.view.View;

import nl.bririlio.android.viva.R;

class ShowProgressRunnable implements Runnable {

	final ArticleWebViewClient webViewClient;

	ShowProgressRunnable(ArticleWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void run() {
		if (!webViewClient.fragment.pageLoaded) {
			webViewClient.fragment.rootView.findViewById(R.id.pbProgressBar).setVisibility(View.VISIBLE);
		}
	}
}
