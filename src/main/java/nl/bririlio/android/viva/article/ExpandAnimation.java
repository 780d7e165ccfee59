/*
 * Animation that grows a view from a grid cell's size and position to full width, from just below
 * the status bar down to the target height. It does this by rewriting the view's LinearLayout size
 * and margins on each frame.
 */
package nl.bririlio.android.viva.article;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
    final ArticleGridFragment owner;
    View view;
    int startWidth;
    int startHeight;
    int startLeft;
    int targetLeft;
    int startTop;
    int targetTop;
    int targetHeight;
    int targetWidth;

    public ExpandAnimation(ArticleGridFragment owner, View view, int startWidth, int startHeight, int startLeft, int startTop, int targetWidth, int targetHeight) {
        this.owner = owner;

        this.view = view;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.startLeft = startLeft;
        this.startTop = startTop;

        this.targetWidth = targetWidth;
        // The target area starts below the status bar, so its height is reduced by the bar's
        // height. For example, a 1920 high area with a 72 high bar ends 1848 high at top 72.
        this.targetHeight = (targetHeight - owner.host.getStatusBarHeight());
        this.targetLeft = 0;
        this.targetTop = owner.host.getStatusBarHeight();

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();

        // Each frame blends linearly and truncates to int, so width 300 to 1080 at time 0.5 gives
        // 300 + 390 = 690. The left margin moves to 0, and the top margin moves to the status bar
        // height.
        p.width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        p.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);

        p.setMargins(startLeft + (int) ((targetLeft - startLeft) * interpolatedTime), startTop
                + (int) ((targetTop - startTop) * interpolatedTime), 0, 0
        );

        view.setLayoutParams(p);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Reports to the framework that the view's bounds change while the animation runs.
        return true;
    }
}
