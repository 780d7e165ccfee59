/*
 * Callback receiving the scrolled view with its new and previous scroll offsets.
 */
package nl.bririlio.android.viva.view;

public interface ScrollViewListener {
	
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
