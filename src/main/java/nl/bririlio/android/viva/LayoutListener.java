/*
 * One-shot global layout callback on the article pager. On the first layout pass it unregisters
 * itself, then asks every fragment in pageFragments to expand its header if needed, now that the
 * views have sizes.
 */
package nl.bririlio.android.viva;

import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.Map;

import nl.bririlio.android.viva.article.ArticleDetailFragment;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ArticleDetailActivity activity;

    LayoutListener(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // The listener is removed first so it runs only once. Left registered, it would fire on
        // every later layout pass.
        ViewTreeObserver observer = activity.pager
                .getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16, Jelly Bean, so older versions use
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(this);
        } else {
            observer.removeOnGlobalLayoutListener(this);
        }
        for (Map.Entry<Integer, ArticleDetailFragment> entry : activity.pageFragments
                .entrySet()) {
            ArticleDetailFragment fragment = entry.getValue();
            fragment.expandHeaderIfNeeded(false);
        }
    }
}
