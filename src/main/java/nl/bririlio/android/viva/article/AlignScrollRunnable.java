/*
 * Runnable that runs the fragment's alignScrollView; expandHeader posts it to the scroll view.
 */
package nl.bririlio.android.viva.article;

class AlignScrollRunnable implements Runnable {

	final ArticleDetailFragment fragment;

	AlignScrollRunnable(ArticleDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.alignScrollView();
	}
}
