package nl.bririlio.android.viva.article;

import nl.bririlio.android.viva.category.Article;

/**
 * Interface for activities hosting article detail fragments.
 */
public interface ArticleHost {
	/**
	 * Get the position of the currently shown article
	 *
	 * @return current position
	 */
	public int getCurrentPosition();

	/**
	 * Get the screen name used for tracking the given article
	 *
	 * @return screenName
	 */
	public String getScreenName(String articleId);

	/**
	 * populateRelated shows a placeholder when this returns null.
	 */
	public Article getArticle(String articleId);

	/**
	 * expandHeader also uses this value as the header height; only positive values replace
	 * rootHeight.
	 */
	public int getPagerHeight();
}
