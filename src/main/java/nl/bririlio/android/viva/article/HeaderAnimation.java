/*
 * Moves the scroll view from its scroll position at construction to rootHeight / 2 over the
 * animation's time. Each frame posts a HeaderAnimationStep, and the final frame shows related
 * items without delay.
 */
package nl.bririlio.android.viva.article;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeaderAnimation extends Animation {

	final ArticleDetailFragment fragment;
	int startOffset;
	int endOffset;

	public HeaderAnimation(ArticleDetailFragment fragment) {
		super();
		this.fragment = fragment;
		startOffset = fragment.scrollView.getScrollY();
		// Example: rootHeight 1200 gives an end offset of 600.
		endOffset = fragment.rootHeight / 2;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		fragment.scrollView.post(new HeaderAnimationStep(this, interpolatedTime));

		if (interpolatedTime >= 1f) {
			fragment.showRelated(false);
		}
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
