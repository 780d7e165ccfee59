/*
 * Reacts to the article pager settling on a page. It updates the activity's position state,
 * reveals related content on the selected fragment, sends a screen view with the current screen
 * name and hands magazine articles to the activity.
 */
package nl.bririlio.android.viva;

import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.article.ArticleDetailFragment;

class ArticlePageListener implements ViewPager.OnPageChangeListener {
    final ArticleDetailActivity activity;

    ArticlePageListener(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    // Called when a page becomes selected
    @Override
    public void onPageSelected(int i) {
        // previousPosition is set only while it is still -1, so it keeps the position held before
        // the first selection. Later selections change only currentPosition.
        if (activity.previousPosition == -1) {
            activity.previousPosition = activity.currentPosition;
        }
        activity.currentPosition = i;
        ArticleDetailFragment fragment = activity.pageFragments
                .get(activity.currentPosition);
        // The position may not be in pageFragments if the adapter holds no fragment for it, so
        // null is skipped.
        if (fragment != null) {
            fragment.showRelated(true);
        }
        // Every page change drops the activity's pendingTask reference.
        activity.pendingTask = null;
        String pageName = activity.currentScreenName();
        VivaApp.getTracker().send(
                MapBuilder.createAppView()
                        .set("&cd", pageName).build());
        String articleId = activity.articleIds
                .get(activity.currentPosition);
        // getArticleById must return an article for every id in articleIds, otherwise this call
        // throws.
        if (activity.dataController.getArticleById(articleId)
                .isMagazineArticle()) {
            activity.handleMagazineArticle();
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
        // Do nothing
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Do nothing
    }
}
