/*
 * Click handler for a related item. It sends an event whose category is the current article's
 * screen name, whose action is "more" and whose label is the item's 1-based tag. It then opens
 * ArticleDetailActivity for the related article with a fade transition.
 */
package nl.bririlio.android.viva.article;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import nl.bririlio.android.viva.ArticleDetailActivity;
import nl.bririlio.android.viva.R;
import nl.bririlio.android.viva.VivaApp;
import nl.bririlio.android.viva.category.Article;

class RelatedClickListener implements View.OnClickListener {

	final ArticleDetailFragment fragment;
	private final Article article;

	RelatedClickListener(ArticleDetailFragment fragment, Article article) {
		this.fragment = fragment;
		this.article = article;
	}

	@Override
	public void onClick(View view) {
		VivaApp.getTracker().send(MapBuilder.createEvent(fragment.host.getScreenName(fragment.articleId), "more", "" + view.getTag(), null).build());
		Intent intent = new Intent(fragment.getActivity(), ArticleDetailActivity.class);
		// The activity receives the related article's id, not the current one.
		intent.putExtra("article_id", article.id);
		fragment.startActivity(intent);
		fragment.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
