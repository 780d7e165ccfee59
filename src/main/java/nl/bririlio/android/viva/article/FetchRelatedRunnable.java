/*
 * Runs 1500 ms after showRelated finds no related IDs, and fetches them only while the page is
 * current and attached.
 */
package nl.bririlio.android.viva.article;

import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.ApiClient;

class FetchRelatedRunnable implements Runnable {

		final ArticleDetailFragment fragment;

		FetchRelatedRunnable(ArticleDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			try {
				// Only fetch while this article is the current one
				if (fragment.host.getCurrentPosition() == fragment.position &&
						fragment.getActivity() != null) {
					ApiClient.fetchRelatedArticles(fragment.getActivity().getApplicationContext(), fragment.articleId);
				} else {
					fragment.relatedLoading = false;
				}
			} catch (ApiException e) {
				// Failed fetches are ignored
			}
		}
}
