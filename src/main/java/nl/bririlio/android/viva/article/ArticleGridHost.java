package nl.bririlio.android.viva.article;

import nl.bririlio.android.viva.category.Article;

/**
 * Implemented by the activity that holds ArticleGridFragment, which casts getActivity() to this
 * type.
 */
public interface ArticleGridHost {
    int getStatusBarHeight();
    /**
     * A null result leaves that grid cell unfilled.
     */
    Article getArticle(String id);
    /**
     * Saves the article, so that an opened one is drawn dimmed when its page is filled again.
     */
    void updateArticle(Article article);
    String getScreenName();
}
