/*
 * Opens the detail screen when the expand animation started by ArticleClickListener ends, then
 * releases the page's click lock.
 */
package nl.bririlio.android.viva.article;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;

import nl.bririlio.android.viva.ArticleDetailActivity;
import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.category.Article;

class DetailTransitionListener implements Animation.AnimationListener {

    final ArticleClickListener articleClickListener;
    private final Article article;

    DetailTransitionListener(ArticleClickListener articleClickListener, Article article) {
        this.articleClickListener = articleClickListener;
        this.article = article;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ArticleGridHost host = articleClickListener.gridFragment.host;
        // The host was bound from getActivity in onActivityCreated, so it is an Activity.
        Activity activity = (Activity) host;
        Intent intent = new Intent(activity.getApplicationContext(), ArticleDetailActivity.class);
        // The detail screen gets the article id and the grid page index, and a fade replaces the
        // default transition.
        intent.putExtra("article_id", article.id);
        intent.putExtra("grid_page_position", articleClickListener.gridFragment.gridPosition);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Unlocking comes last, so no other cell can start a transition before this one has
        // launched the activity.
        articleClickListener.gridFragment.clickLocked = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
