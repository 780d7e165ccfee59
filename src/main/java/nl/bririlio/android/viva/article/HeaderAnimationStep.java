/*
 * Scrolls to one frame's offset by linear interpolation. Example: start 0, end 600 and progress
 * 0.25 give 150; the cast drops fractions.
 */
package nl.bririlio.android.viva.article;

class HeaderAnimationStep implements Runnable {

	final HeaderAnimation animation;
	private final float progress;

	HeaderAnimationStep(HeaderAnimation animation, float progress) {
		this.animation = animation;
		this.progress = progress;
	}

	@Override
	public void run() {
		int currentOffset = animation.startOffset + (int) ((animation.endOffset - animation.startOffset) * progress);
		animation.fragment.scrollView.scrollTo(0, currentOffset);
	}
}
