package nl.bririlio.android.viva;

import android.support.v4.view.bu;

import com.google.a.a.a.aq;

import nl.bririlio.android.viva.article.ArticleDetailFragment;

/**
 * Keeps the activity's current and previous page positions in step with the pager.
 */
class ArticlePageListener implements bu {
    final ArticleDetailActivity activity;

    ArticlePageListener(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    // Called when a page becomes selected
    @Override
    public void a(int i) {
        // -1 marks an unset previous position, so only the first selection records the starting
        // page.
        if (activity.previousPosition == -1) {
            activity.previousPosition = activity.currentPosition;
        }
        activity.currentPosition = i;
        // The fragment can be absent when the page has not been instantiated yet.
        ArticleDetailFragment fragment = activity.fragments
                .get(activity.currentPosition);
        if (fragment != null) {
            fragment.showRelated(true);
        }
        activity.pendingTask = null;
        String pageName = activity.getScreenName();
        // Sends a screen view with "&cd" set to the new page's screen name.
        VivaApp.getTracker().a(
                aq.b()
                        .a("&cd", pageName).a());
        String articleId = activity.articleIds
                .get(activity.currentPosition);
        if (activity.articleController.getArticleById(articleId)
                .isMagazineArticle()) {
            activity.showMagazineHint();
        }
    }

    @Override
    public void a(int i, float f, int j) {
        // Do nothing
    }

    @Override
    public void b(int i) {
        // Do nothing
    }
}
