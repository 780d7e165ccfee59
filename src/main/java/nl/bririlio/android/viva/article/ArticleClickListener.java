/*
 * Handles a tap on one article cell of the grid. It marks the article opened and saves it through
 * the host, and sends an analytics event with the row and position labels. It then grows a copy of
 * the cell's background image to fill the page, and the detail screen opens when that animation
 * ends. The fragment's clickLocked flag is shared by every cell of the page, so only one tap is
 * handled until DetailTransitionListener clears the flag at the animation's end.
 */
package nl.bririlio.android.viva.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.VivaApp;
import nl.bririlio.android.viva.category.Article;

class ArticleClickListener implements View.OnClickListener {

    final ArticleGridFragment gridFragment;

    private final Article article;
    private final String rowLabel;
    private final String positionLabel;

    ArticleClickListener(ArticleGridFragment gridFragment, Article article, String rowLabel, String positionLabel) {
        this.gridFragment = gridFragment;
        this.article = article;
        this.rowLabel = rowLabel;
        this.positionLabel = positionLabel;
    }

    @Override
    public void onClick(View v) {
        // A second tap while a transition runs is dropped here, because the lock stays set until
        // the animation finishes.
        if (!gridFragment.clickLocked) {
            gridFragment.clickLocked = true;

            article.setAlreadyOpened(true);
            gridFragment.host.updateArticle(article);
            VivaApp.getTracker().send(MapBuilder.createEvent(gridFragment.host.getScreenName(), rowLabel, positionLabel, null).build());

            ImageView ivBG = ((ImageView) v.findViewById(R.id.ivArticleBackground));
            final ImageView ivCopy = ((ImageView) gridFragment.getActivity().findViewById(R.id.ivAnimation));

            // If the shared overlay image is already showing, another transition owns it, so only
            // the lock is released; the article has already been marked opened and the event sent.
            if (ivCopy.getVisibility() == View.VISIBLE) {
                gridFragment.clickLocked = false;
                // currently animating, ignore
            } else {

                ivCopy.setImageDrawable(ivBG.getDrawable());

                int[] fragmentLocation = new int[2];
                gridFragment.getView().getLocationInWindow(fragmentLocation);

                int[] cellLocation = new int[2];
                ivBG.getLocationInWindow(cellLocation);

                LinearLayout.LayoutParams copyParams = (LinearLayout.LayoutParams) ivCopy.getLayoutParams();
                // Margins put the copy over the cell, using the window x and a y relative to the
                // fragment top. For example, a fragment at y=50 and a cell at (200, 350) give
                // margins 200 and 300.
                copyParams.setMargins(cellLocation[0], cellLocation[1] - fragmentLocation[1], 0, 0);
                copyParams.height = ivBG.getHeight();
                copyParams.width = ivBG.getWidth();
                ivCopy.setLayoutParams(copyParams);
                ivCopy.requestLayout();

                ivCopy.setVisibility(View.VISIBLE);

                // The copy grows to the fragment's width and to the height of the view two levels
                // above the fragment's view.
                ExpandAnimation expandAni = new ExpandAnimation(gridFragment, ivCopy, ivBG.getWidth(), ivBG.getHeight(), cellLocation[0], cellLocation[1] - fragmentLocation[1], gridFragment.getView().getWidth(), ((View) gridFragment.getView().getParent().getParent()).getHeight());

                // Set a listener to the animation and configure the duration
                expandAni.setDuration(200);
                expandAni.setAnimationListener(new DetailTransitionListener(this, article));

                // Start the animation on the image copy
                ivCopy.startAnimation(expandAni);

            }
        }
    }
}
