/*
 * Runnable that runs populateRelated; showRelated posts it with a 1000 ms delay.
 */
package nl.bririlio.android.viva.article;

class PopulateRelatedRunnable implements Runnable {

	final ArticleDetailFragment fragment;

	PopulateRelatedRunnable(ArticleDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.populateRelated();
	}
}
