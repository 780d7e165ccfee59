/*
 * Runnable that runs scrollToHalf; alignScrollView posts it after each layout request.
 */
package nl.bririlio.android.viva.article;

class ScrollToHalfRunnable implements Runnable {

	final ArticleDetailFragment fragment;

	ScrollToHalfRunnable(ArticleDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scrollToHalf();
	}
}
